// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// layout activity_car_status (the plugin is not available for this Kotlin): one property per id used.
package kotlinx.android.synthetic.main.activity_car_status

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.example.johnny.car360.R

val Activity.recyclerView: RecyclerView get() = findViewById<_>(R.id.recyclerView)
val Activity.tvDate: TextView get() = findViewById<_>(R.id.tvDate)
val Activity.tvCar: TextView get() = findViewById<_>(R.id.tvCar)
val Activity.ivPrevious: ImageView get() = findViewById<_>(R.id.ivPrevious)
val Activity.ivNext: ImageView get() = findViewById<_>(R.id.ivNext)
val Activity.spPage: Spinner get() = findViewById<_>(R.id.spPage)
val Activity.layoutLoadingBg: View get() = findViewById<_>(R.id.layoutLoadingBg)
val Activity.progressBar: ProgressBar get() = findViewById<_>(R.id.progressBar)
val Activity.tvNoData: TextView get() = findViewById<_>(R.id.tvNoData)
