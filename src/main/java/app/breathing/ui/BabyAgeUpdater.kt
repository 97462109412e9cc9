/*
 * Shows a baby's age. Invoked with a non-null Baby, it stores the baby's objectId as the view
 * model's pendingObjectId and writes the months since the birthday into the baby_age TextView; a
 * null Baby changes nothing.
 */
package app.breathing.ui

import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import java.text.ParseException
import java.text.SimpleDateFormat

class BabyAgeUpdater(private val screen: BreathingViewHolder): (Baby?) -> Unit {
    override fun invoke(baby: Baby?) {
        baby?.let { foundBaby ->
            foundBaby.babyBirthday.also {
                screen.itemView.findViewById<TextView>(R.id.baby_age).also { babyAgeTv ->
                    screen.viewModel.pendingObjectId = foundBaby.objectId
                    // Despite its name this holds whole 30-day months: the elapsed milliseconds
                    // are integer-divided by 2,592,000,000, so 45 days gives 1.
                    val birthdaySeconds =
                        SimpleDateFormat("yyyy-MM-dd").run {
                            try {
                                val moment = parse(foundBaby.babyBirthday)
                                (System.currentTimeMillis() - moment.time) / 2592000000L
                            } catch (ex: ParseException) {
                                ex.printStackTrace()
                                // An unparseable birthday is shown as "0 Months".
                                0L
                            }
                        }
                    babyAgeTv.text = "${birthdaySeconds} Months"

                }
            }
        }
    }
}
