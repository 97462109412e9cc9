/*
 * Declares saving any number of contracts and observing one contract by camera id as LiveData.
 */
package com.teltavio.lollipop.data

import androidx.lifecycle.LiveData

interface ContractDao {
    fun save(vararg contract: Contract)

    fun getContractByCameraId(cameraId: String): LiveData<Contract>
}
