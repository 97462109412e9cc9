package com.teltavio.lollipop.melvavex

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ClickDispatcher
import app.listeners.ClickDispatcher2
import app.melvavex.BabyItem
import app.melvavex.BabyListAdapter
import app.melvavex.bindBabyList
import app.repository.BabyRepository
import com.teltavio.lollipop.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

/**
 * Picks the baby profile a new camera is set up for. Only babies without a camera are listed,
 * followed by the add-baby row; confirm opens camera setup for the checked baby.
 */
class MideNixSelectActivity : AppCompatActivity() {

    var adapter: BabyListAdapter? = null

    private val babyRepository: BabyRepository =
        KoinJavaComponent.get<BabyRepository>(BabyRepository::class.java, null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mide_nix_select)
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        findViewById<android.view.View>(R.id.close_button).setOnClickListener(ClickDispatcher(this, 5))
        findViewById<android.view.View>(R.id.confirm_button).setOnClickListener(ClickDispatcher2(this, 7))
        lifecycleScope.launch { bindBabyList(list) }
    }

    // Type 1 rows are babies without a camera, type 2 is the add-baby footer.
    suspend fun getBabyList(): List<BabyItem> {
        val babies = withContext(Dispatchers.IO) { babyRepository.getBabies() }
        return babies.filter { it.cameraId.isEmpty() }.map { BabyItem(1, it) } + BabyItem(2, null)
    }
}
