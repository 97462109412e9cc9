package app.draridor

import android.content.Intent
import android.content.res.Configuration
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ClickDispatcher
import app.breathing.ui.BreathingViewHolder
import app.breathing.ui.WidgetBreathing
import app.cameraview.CameraViewModel
import settings.SettingsViewHolder
import settings.SettingsState
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.widget.livenote.DecibelView
import com.teltavio.lollipop.cameraview.widget.livenote.MotionView
import com.teltavio.lollipop.veltenia.VelteNiaView
import app.ui.items.ItemViewHolder
import event.WidgetEvent
import app.listeners.ClickDispatcher2
import app.listeners.MultiClickListener
import app.listeners.ViewClickDispatcher
import list.ItemHolder
import list.ItemState
import mapping.SignalStateMapper
import app.media.AppUtils
import messaging.CameraStatus
import messaging.PlayerState
import moment.MomentViewHolder
import moment.WidgetMoment
import app.camera.CameraSettingViewHolder
import music.WidgetMusic
import purchase.WidgetPurchase
import app.widget.WidgetViewHolder
import sensor.ui.SensorViewHolder
import sensor.WidgetSensor
import app.ui.portal.PortalViewHolder
import app.ui.portal.PortalHolder
import app.summary.ui.VideoSummaryViewHolder
import app.util.MiscUtils
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min

/**
 * Adapter for the widget cards of the camera view.
 */
class WidgetAdapter(viewModel: CameraViewModel, private val fragmentManager: FragmentManager, private val launcher: ActivityResultLauncher<String>, private val startActivityLauncher: ActivityResultLauncher<Intent>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the mixed card models in display order; the class of each entry decides its view type
     * and its holder. Each write copies the backing array, so the index reads in getItemViewType
     * and onBindViewHolder never hit a ConcurrentModificationException. Positions still only match
     * what RecyclerView shows if every change is followed by the matching notify call.
     */
    val items: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList()

    /**
     * Both this field and adapterViewModel refer to the same CameraViewModel passed to the
     * constructor, and onCreateViewHolder uses the two names interchangeably when handing it to
     * holders.
     */
    private val viewModel = viewModel
    private val adapterViewModel = viewModel

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder. They must
     * stay distinct. Their values do not follow declaration order: TYPE_UNKNOWN is 8 and sits
     * between TYPE_VIDEO_SUMMARY (7) and TYPE_BREATHING (9).
     */
    companion object {

        const val TYPE_NEW_ITEM = 0

        const val TYPE_EVENT_ITEM = 1

        const val TYPE_BABY_STATUS_ITEM = 2

        const val TYPE_SENSOR = 3

        const val TYPE_SETTINGS = 4

        const val TYPE_MUSIC = 5

        const val TYPE_CARE_START_ANNOUNCEMENT = 6

        const val TYPE_VIDEO_SUMMARY = 7

        const val TYPE_BREATHING = 9

        const val TYPE_WIDGET = 10

        const val TYPE_UNKNOWN = 8
    }

    /**
     * Any class not listed falls to TYPE_UNKNOWN, for which onCreateViewHolder builds a
     * ToolsViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        // Matching is by runtime class, and the first matching branch wins. A model that
        // subclasses two listed types would take the earlier branch.
        return when (items[position]) {
            is ItemState -> TYPE_NEW_ITEM
            is WidgetEvent -> TYPE_EVENT_ITEM
            is WidgetMoment -> TYPE_BABY_STATUS_ITEM
            is WidgetSensor -> TYPE_SENSOR
            is SettingsState -> TYPE_SETTINGS
            is WidgetMusic -> TYPE_MUSIC
            is PortalHolder -> TYPE_CARE_START_ANNOUNCEMENT
            is WidgetItems.VideoSummaryHolder -> TYPE_VIDEO_SUMMARY
            is WidgetBreathing -> TYPE_BREATHING
            is WidgetPurchase -> TYPE_WIDGET
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * Dispatch here is on the holder's class, not on the view type. Each branch casts
     * items[position] to the model class that getItemViewType paired with that holder, so a holder
     * and model mismatch ends in a ClassCastException. A ToolsViewHolder matches no branch and is
     * left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemHolder -> {
                // The binding read below is the adapter's view model, assigned when
                // onCreateViewHolder built this holder.
                val state = items[position] as ItemState
                val selectedCameraSetting = holder.binding.selectedCamSetting.value
                // The decibel threshold is only written when a camera setting is selected.
                // Otherwise the meter keeps whatever threshold a previous bind gave this recycled
                // view.
                if (selectedCameraSetting != null) {
                    holder.itemView.findViewById<DecibelView>(R.id.decibel_meter).threshold = selectedCameraSetting.noiseLimit
                }
                // When state.index is 2, the decibel value is cleared to null and the motion value
                // below is forced to 0. Otherwise a null ratio also gives null, and a null limit
                // gives 0.
                holder.itemView.findViewById<DecibelView>(R.id.decibel_meter).decibelValue = if (state.index != 2) state.ratio?.toFloat() else null
                holder.itemView.findViewById<MotionView>(R.id.motion_meter).motionValue = if (state.index != 2) state.limit?.toFloat() ?: 0.0f else 0.0f
            }
            is ItemViewHolder -> {
                val state = items[position] as WidgetEvent

                // The total (or "--" until loaded) is formatted into a string resource and then
                // parsed with Html.fromHtml, so the resource's markup shapes the header.
                val summary = String.format(holder.itemView.context.getString(R.string.widget_event_header), if (state.isLoaded) state.totalCount.toString() else "--")
                holder.itemView.findViewById<TextView>(R.id.textview_header).text = Html.fromHtml(summary)

                // Each count shows "--" until state.isLoaded is true; a loaded count of 0 prints
                // as "0".
                holder.itemView.findViewById<TextView>(R.id.textview_crying).text = if (state.isLoaded) state.cryingCount.toString() else "--"
                holder.itemView.findViewById<TextView>(R.id.textview_noise).text = if (state.isLoaded) state.noiseCount.toString() else "--"
                holder.itemView.findViewById<TextView>(R.id.textview_crossing).text = if (state.isLoaded) state.crossingCount.toString() else "--"

                val camera = holder.viewModel.selectedCamera.value
                // The breathing row needs a selected camera whose user is owner or admin and which
                // has a breathing monitor. A null camera hides the row.
                if (camera != null && (camera.isOwner() || camera.isAdmin()) && camera.hasBreathingMonitor()) {
                    holder.itemView.findViewById<TextView>(R.id.textview_breathing).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.textview_breathing).text = if (state.isLoaded) state.breathingCount.toString() else "--"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.textview_breathing).visibility = View.GONE
                }

                // The sensor group hides only when sensorStatus is not 2 and all three counts are
                // zero or below. For example, sensorStatus 1 with temperatureCount 0,
                // humidityCount 0 and airQualityCount 3 keeps it visible.
                if (state.sensorStatus != 2 && state.temperatureCount <= 0 && state.humidityCount <= 0 && state.airQualityCount <= 0) {
                    holder.itemView.findViewById<Group>(R.id.sensor_events).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<Group>(R.id.sensor_events).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.textview_temperature).text = if (state.isLoaded) state.temperatureCount.toString() else "--"
                    holder.itemView.findViewById<TextView>(R.id.textview_air_quality).text = if (state.isLoaded) state.airQualityCount.toString() else "--"
                    holder.itemView.findViewById<TextView>(R.id.textview_humidity).text = if (state.isLoaded) state.humidityCount.toString() else "--"
                }
            }
            is MomentViewHolder -> {
                val state = items[position] as WidgetMoment
                // With no selected camera the bind returns early and the recycled views keep the
                // previous item's texts.
                val camera = holder.viewModel.selectedCamera.value ?: return

                // Cameras with playbacks get the moment header with the total count filled in as
                // HTML. Others get the plain baby status header with no count.
                val summary = if (camera.hasPlaybacks()) Html.fromHtml(String.format(holder.itemView.context.getString(R.string.widget_moment_header), if (state.isLoaded) state.totalCount.toString() else "--"))
                else holder.itemView.context.getString(R.string.baby_status_header)
                holder.itemView.findViewById<TextView>(R.id.textview_header).text = summary

                holder.itemView.findViewById<TextView>(R.id.textview_motion).text = if (state.isLoaded) state.motionCount.toString() else "--"
                holder.itemView.findViewById<TextView>(R.id.textview_voice).text = if (state.isLoaded) state.voiceCount.toString() else "--"

                val earliestMoment = holder.itemView.findViewById<TextView>(R.id.textview_earliest_moment)
                // The line is shown only when the camera has playbacks and an earliest moment
                // exists. Its text is still built below either way.
                earliestMoment.visibility = if (camera.hasPlaybacks() && state.earliestMoment != null) View.VISIBLE else View.GONE
                // Quota and date fall back to "--" without playbacks; the date also shows "--"
                // while not loaded.
                val quota = if (camera.hasPlaybacks()) camera.getPlaybackQuota().toString() else "--"
                val momentDate = if (camera.hasPlaybacks() && state.isLoaded) state.earliestMoment else "--"
                val message = String.format(holder.itemView.context.getString(R.string.baby_status_plus_no_data_explain, quota, momentDate))
                earliestMoment.text = Html.fromHtml(message)
            }
            is SensorViewHolder -> {
                val state = items[position] as WidgetSensor

                // Colors and icons are reset on every bind because holders are recycled. Without
                // this reset, a value turned red for an earlier item would stay red.
                holder.itemView.findViewById<TextView>(R.id.textview_temperature).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.business_blue))
                holder.itemView.findViewById<TextView>(R.id.textview_humidity).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.business_blue))
                holder.itemView.findViewById<TextView>(R.id.textview_air_quality).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.business_blue))

                holder.itemView.findViewById<TextView>(R.id.textview_temperature).setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(holder.itemView.context, R.drawable.thermometer_icon), null, null, null)
                holder.itemView.findViewById<TextView>(R.id.textview_humidity).setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(holder.itemView.context, R.drawable.humidity_icon), null, null, null)
                holder.itemView.findViewById<TextView>(R.id.textview_air_quality).setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(holder.itemView.context, R.drawable.air_quality_icon), null, null, null)

                // Placeholder texts are written first. Only the final branch of the loading check
                // below replaces them, so the loading states show these placeholders.
                var temperatureHtml = String.format(holder.itemView.context.getString(R.string.widget_sensor_temperature_value), holder.itemView.context.getString(R.string.temperature_value_no_data), if (state.isFahrenheit) holder.itemView.context.getString(R.string.fahrenheit) else holder.itemView.context.getString(R.string.celsius))
                holder.itemView.findViewById<TextView>(R.id.textview_temperature).text = Html.fromHtml(temperatureHtml)
                var humidityHtml = String.format(holder.itemView.context.getString(R.string.widget_sensor_humidity_value), holder.itemView.context.getString(R.string.temperature_value_no_data))
                holder.itemView.findViewById<TextView>(R.id.textview_humidity).text = Html.fromHtml(humidityHtml)
                var airQualityHtml = String.format(holder.itemView.context.getString(R.string.widget_sensor_air_quality_value), holder.itemView.context.getString(R.string.temperature_value_no_data))
                holder.itemView.findViewById<TextView>(R.id.textview_air_quality).text = Html.fromHtml(airQualityHtml)

                // loadingState 3 shows the values group with the spinner, and loadingState 2 shows
                // it without. Otherwise a sensorStatus that is null or not 2 shows the no-data
                // group. Only the remaining case fills in real readings.
                if (state.loadingState == 3) {
                    holder.itemView.findViewById<Group>(R.id.sensor_values).visibility = View.VISIBLE
                    holder.itemView.findViewById<Group>(R.id.sensor_no_data).visibility = View.GONE
                    holder.itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                } else if (state.loadingState == 2) {
                    holder.itemView.findViewById<Group>(R.id.sensor_values).visibility = View.VISIBLE
                    holder.itemView.findViewById<Group>(R.id.sensor_no_data).visibility = View.GONE
                    holder.itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                } else if (state.sensorStatus == null || state.sensorStatus != 2) {
                    holder.itemView.findViewById<Group>(R.id.sensor_values).visibility = View.GONE
                    holder.itemView.findViewById<Group>(R.id.sensor_no_data).visibility = View.VISIBLE
                    holder.itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<Group>(R.id.sensor_values).visibility = View.VISIBLE
                    holder.itemView.findViewById<Group>(R.id.sensor_no_data).visibility = View.GONE
                    holder.itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                    // The temperature text comes from AppUtils.formatTemperature, and the unit
                    // label follows isFahrenheit as in the placeholder.
                    temperatureHtml = String.format(holder.itemView.context.getString(R.string.widget_sensor_temperature_value),
                            AppUtils.formatTemperature(holder.itemView.context, state.isFahrenheit, state.temperature),
                            holder.itemView.context.getString(if (state.isFahrenheit) R.string.fahrenheit else R.string.celsius))
                    holder.itemView.findViewById<TextView>(R.id.textview_temperature).text = Html.fromHtml(temperatureHtml)

                    // A null humidity keeps the no-data text; otherwise the raw value's toString
                    // is inserted.
                    humidityHtml = String.format(holder.itemView.context.getString(R.string.widget_sensor_humidity_value),
                            if (state.humidity == null) holder.itemView.context.getString(R.string.temperature_value_no_data) else state.humidity.toString())
                    holder.itemView.findViewById<TextView>(R.id.textview_humidity).text = Html.fromHtml(humidityHtml)

                    airQualityHtml = String.format(holder.itemView.context.getString(R.string.widget_sensor_air_quality_value), AppUtils.getQualityLabel(holder.itemView.context, state.airQuality))
                    holder.itemView.findViewById<TextView>(R.id.textview_air_quality).text = Html.fromHtml(airQualityHtml)

                    // Red highlighting needs a selected camera setting. Without one, all three
                    // values stay blue.
                    val setting = holder.viewModel.selectedCamSetting.value
                    if (setting != null) {
                        // A reading turns red when it lies above temperatureMax or below
                        // temperatureMin; a reading of exactly -1000 is never highlighted. For
                        // example, max 28 and a reading of 30 give red, while a reading of 28
                        // stays blue.
                        if (state.temperature != null && state.temperature!!.toDouble() != -1000.0 && (state.temperature!!.toDouble() > setting.temperatureMax || state.temperature!!.toDouble() < setting.temperatureMin)) {
                            holder.itemView.findViewById<TextView>(R.id.textview_temperature).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.warning_red))
                        }
                        // Same rule as for temperature, using humidityMin and humidityMax.
                        if (state.humidity != null && state.humidity!!.toDouble() != -1000.0 && (state.humidity!!.toDouble() > setting.humidityMax || state.humidity!!.toDouble() < setting.humidityMin)) {
                            holder.itemView.findViewById<TextView>(R.id.textview_humidity).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.warning_red))
                        }
                        // Air quality is compared as an Int and only against an upper limit. For
                        // example, a limit of 100 with a reading of 101 gives red.
                        if (state.airQuality != null && state.airQuality!!.toInt() != -1000 && state.airQuality!!.toInt() > setting.airQualityLimit) {
                            holder.itemView.findViewById<TextView>(R.id.textview_air_quality).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.warning_red))
                        }
                    }
                }
            }
            is SettingsViewHolder -> {
                val settings = items[position] as SettingsState
                // Drawable ids used below to pick the status icons for this card.
                val vOnVibIconRes = R.drawable.volume_small_icon_on
                val vOffVibIconRes = R.drawable.volume_small_icon_off
                val adminIconRes = R.drawable.primary_manager_icon
                val coAdminIconRes = R.drawable.secondary_manager_icon
                val melvaVex1IconRes = R.drawable.baby_gallery_plus_1_icon
                val melvaVex2IconRes = R.drawable.baby_gallery_plus_2_icon
                val melvaVex6IconRes = R.drawable.baby_gallery_plus_6_icon
                val melvaVex7IconRes = R.drawable.baby_gallery_plus_7_icon
                val melvaVex10IconRes = R.drawable.baby_gallery_plus_10_icon
                val melvaVex30IconRes = R.drawable.baby_gallery_plus_30_icon
                val soundWifiMedium = R.drawable.sound_wifi_medium
                val soundWifiLower = R.drawable.sound_wifi_lower
                val soundWifiLowest = R.drawable.sound_wifi_lowest
                val wifiIconRes = R.drawable.widget_network_status
                // Each flag maps straight to one icon's visibility. The nullable flags show their
                // icon only when they are exactly true.
                holder.itemView.findViewById<ImageView>(R.id.icon_stand_by).visibility = if (settings.enabledFlag == true) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageView>(R.id.icon_privacy).visibility = if (settings.visibleFlag == true) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageView>(R.id.icon_sensor).visibility = if (settings.level == 3) View.VISIBLE else View.GONE
                holder.itemView.findViewById<ImageView>(R.id.icon_music).visibility = if (settings.notifyEnabled) View.VISIBLE else View.GONE
                val audioMonitor = holder.itemView.findViewById<ImageView>(R.id.icon_audio_monitor)
                var visibility = View.GONE
                // The audio icon shows only when soundEnabled is true. vibrateEnabled then chooses
                // between the on and off volume drawables.
                if (settings.soundEnabled) {
                    visibility = View.VISIBLE
                    if (!settings.vibrateEnabled) {
                        audioMonitor.setImageDrawable(AppCompatResources.getDrawable(audioMonitor.context, vOffVibIconRes))
                    } else {
                        audioMonitor.setImageDrawable(AppCompatResources.getDrawable(audioMonitor.context, vOnVibIconRes))
                    }
                }
                audioMonitor.visibility = visibility
                val adminStatus = holder.itemView.findViewById<ImageView>(R.id.icon_admin_status)
                // A false showHints picks the admin icon before showTips is looked at. A false
                // showTips picks the co-admin icon. When both are true, -1 marks that no icon
                // applies and the view is hidden.
                val adminIcon = if (!settings.showHints) {
                    adminIconRes
                } else if (!settings.showTips) {
                    coAdminIconRes
                } else {
                    -1
                }
                adminStatus.visibility = if (adminIcon != -1) View.VISIBLE else View.GONE
                if (adminIcon != -1) {
                    adminStatus.setImageDrawable(AppCompatResources.getDrawable(adminStatus.context, adminIcon))
                }
                val careStatus = holder.itemView.findViewById<ImageView>(R.id.icon_care_status)
                // The care icon's visibility is only changed while syncEnabled is true. When it is
                // false, the view keeps its state from a previous bind.
                if (settings.syncEnabled) {
                    // Only the exact counts 1, 2, 6, 7, 10 and 30 have icons. Any other count,
                    // such as 5, yields -1 and hides the icon.
                    val careAnnounceIcon = if (settings.count == 1) {
                        melvaVex1IconRes
                    } else if (settings.count == 2) {
                        melvaVex2IconRes
                    } else if (settings.count == 6) {
                        melvaVex6IconRes
                    } else if (settings.count == 7) {
                        melvaVex7IconRes
                    } else if (settings.count == 10) {
                        melvaVex10IconRes
                    } else if (settings.count == 30) {
                        melvaVex30IconRes
                    } else {
                        -1
                    }
                    careStatus.visibility = if (careAnnounceIcon != -1) View.VISIBLE else View.GONE
                    if (careAnnounceIcon != -1) {
                        careStatus.setImageDrawable(AppCompatResources.getDrawable(careStatus.context, careAnnounceIcon))
                    }
                }
                // A mode of 0 gives -1. Any other mode maps through SignalStateMapper.ordinal plus
                // one, so ordinal 0 becomes 1. Only 1, 2 and 3 are handled below; any other value
                // leaves the wifi views as they were.
                val signalIndex = if (settings.mode != 0) SignalStateMapper.ordinal(settings.mode) + 1 else -1
                // Value 1 shows the spinner and hides the wifi icon (else branch at the bottom).
                // Value 2 picks an icon from the limit. Value 3 shows the plain network icon.
                if (signalIndex != 1) {
                    if (signalIndex != 2) {
                        if (signalIndex == 3) {
                            holder.itemView.findViewById<ProgressBar>(R.id.progress_wifi).visibility = View.GONE
                            val wifiDrawable = AppCompatResources.getDrawable(holder.itemView.context, wifiIconRes)
                            holder.itemView.findViewById<ImageView>(R.id.icon_wifi).setImageDrawable(wifiDrawable)
                            holder.itemView.findViewById<ImageView>(R.id.icon_wifi).visibility = View.VISIBLE
                        }
                    } else {
                        holder.itemView.findViewById<ProgressBar>(R.id.progress_wifi).visibility = View.GONE
                        if (settings.limit != null) {
                            // CameraStatus.aqi_impact results 2, 3 and 4 choose the three sound
                            // wifi drawables, and any other result falls back to the plain network
                            // icon. A null limit leaves the icon untouched.
                            val wifiSoundRes = when (CameraStatus.aqi_impact(settings.limit!!.toInt())) {
                                2 -> soundWifiMedium
                                3 -> soundWifiLower
                                4 -> soundWifiLowest
                                else -> wifiIconRes
                            }
                            val wifiDrawable = AppCompatResources.getDrawable(holder.itemView.context, wifiSoundRes)
                            holder.itemView.findViewById<ImageView>(R.id.icon_wifi).setImageDrawable(wifiDrawable)
                            holder.itemView.findViewById<ImageView>(R.id.icon_wifi).visibility = View.VISIBLE
                        }
                        // contentView follows darkMode only in this branch; the other signal
                        // branches do not change it.
                        if (settings.darkMode) {
                            holder.contentView.visibility = View.VISIBLE
                        } else {
                            holder.contentView.visibility = View.GONE
                        }
                    }
                } else {
                    holder.itemView.findViewById<ProgressBar>(R.id.progress_wifi).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.icon_wifi).visibility = View.GONE
                }
            }
            is CameraSettingViewHolder -> {
                // This holder shows the music card, so its model is a WidgetMusic.
                val settings = items[position] as WidgetMusic
                // Portrait uses 8 dp end margins, adds a bottom margin to the name and shows the
                // music icon. Landscape uses 2 dp and hides the icon. Any other orientation value
                // leaves the layout params unchanged.
                when (holder.itemView.context.resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        holder.itemView.findViewById<ImageView>(R.id.icon_music).visibility = View.VISIBLE
                        val music = holder.itemView.findViewById<TextView>(R.id.text_music_name)
                        // The layout params are mutated and reassigned, which triggers a fresh
                        // layout pass.
                        var params = music.layoutParams as ConstraintLayout.LayoutParams
                        params.marginEnd = holder.dpToPx(8)
                        params.bottomMargin = holder.dpToPx(8)
                        music.layoutParams = params
                        val volume = holder.itemView.findViewById<ImageView>(R.id.button_volume)
                        params = volume.layoutParams as ConstraintLayout.LayoutParams
                        params.marginEnd = holder.dpToPx(8)
                        volume.layoutParams = params
                        val play = holder.itemView.findViewById<ImageView>(R.id.button_play)
                        params = play.layoutParams as ConstraintLayout.LayoutParams
                        params.marginEnd = holder.dpToPx(8)
                        play.layoutParams = params
                    }
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        holder.itemView.findViewById<ImageView>(R.id.icon_music).visibility = View.GONE
                        val music = holder.itemView.findViewById<TextView>(R.id.text_music_name)
                        var params = music.layoutParams as ConstraintLayout.LayoutParams
                        params.marginEnd = holder.dpToPx(2)
                        params.bottomMargin = 0
                        music.layoutParams = params
                        val volume = holder.itemView.findViewById<ImageView>(R.id.button_volume)
                        params = volume.layoutParams as ConstraintLayout.LayoutParams
                        params.marginEnd = holder.dpToPx(2)
                        volume.layoutParams = params
                        val play = holder.itemView.findViewById<ImageView>(R.id.button_play)
                        params = play.layoutParams as ConstraintLayout.LayoutParams
                        params.marginEnd = holder.dpToPx(2)
                        play.layoutParams = params
                    }
                }
                // Placeholders are applied on every bind and then overwritten from playerState
                // only when a player state exists. A status of 2 dims everything to 0.3 alpha and
                // disables the volume and play buttons.
                val icon = holder.itemView.findViewById<ImageView>(R.id.icon_music)
                icon.setImageResource(R.drawable.music_unknown)
                icon.alpha = if (settings.status == 2) 0.3f else 1.0f
                val musicName = holder.itemView.findViewById<TextView>(R.id.text_music_name)
                musicName.text = "--"
                musicName.alpha = if (settings.status == 2) 0.3f else 1.0f
                val time = holder.itemView.findViewById<TextView>(R.id.text_music_time)
                time.text = "--:--:--"
                time.alpha = if (settings.status == 2) 0.3f else 1.0f
                val volume = holder.itemView.findViewById<ImageView>(R.id.button_volume)
                volume.isEnabled =  settings.status != 2
                volume.alpha = if (settings.status == 2) 0.3f else 1.0f
                val play = holder.itemView.findViewById<ImageView>(R.id.button_play)
                play.isEnabled =  settings.status != 2
                play.alpha = if (settings.status == 2) 0.3f else 1.0f

                holder.itemView.findViewById<ImageView>(R.id.button_music).setOnClickListener(ViewClickDispatcher(holder, 21))

                val playerState = settings.playerState
                // Live player data is used only when status is not 2 and a player state is
                // present. Otherwise the placeholders above stay.
                if (settings.status != 2 && playerState != null) {
                    when (playerState.mode) {
                        // Mode 1 looks up the target entry in songList and indexes primaryItems by
                        // its songNo. Mode 2 does the same with soundList and secondaryItems. In
                        // each pair, second is the drawable id and first is the string id. Other
                        // modes keep the placeholder icon and name.
                        1 -> if (playerState.songList != null && playerState.targetSongIdx > -1) {
                            holder.itemView.findViewById<ImageView>(R.id.icon_music).setImageResource(holder.primaryItems[(playerState.songList[playerState.targetSongIdx] as PlayerState.SongItem).songNo].second as Int)
                            holder.itemView.findViewById<TextView>(R.id.text_music_name).text = holder.itemView.context.getString(holder.primaryItems[(playerState.songList[playerState.targetSongIdx] as PlayerState.SongItem).songNo].first as Int)
                        }
                        2 -> if (playerState.soundList != null && playerState.targetSongIdx > -1) {
                            holder.itemView.findViewById<ImageView>(R.id.icon_music).setImageResource(holder.secondaryItems[(playerState.soundList[playerState.targetSongIdx] as PlayerState.SongItem).songNo].second as Int)
                            holder.itemView.findViewById<TextView>(R.id.text_music_name).text = holder.itemView.context.getString(holder.secondaryItems[(playerState.soundList[playerState.targetSongIdx] as PlayerState.SongItem).songNo].first as Int)
                        }
                    }
                    // The difference of the two fields, in seconds, is what is shown. Example:
                    // countdownTimer 1800 and remainder 600 show 1200 seconds.
                    holder.itemView.findViewById<TextView>(R.id.text_music_time).text = MiscUtils.formatDuration((playerState.countdownTimer - playerState.remainder) * 1000L)
                    // The volume listener is created with the current playerState, so each bind
                    // replaces the listener of a recycled view.
                    holder.itemView.findViewById<ImageView>(R.id.button_volume).setOnClickListener(ClickDispatcher(holder, playerState, 2))
                    // Volumes from 0 to 49 use the small icon; 50 and above, or a negative value,
                    // use the medium icon. For example, 30 gives small and -1 gives medium.
                    val iconVolume = if (playerState.volume < 0 || playerState.volume >= 50) R.drawable.medium_volume_icon else R.drawable.small_volume_icon
                    holder.itemView.findViewById<ImageView>(R.id.button_volume).setImageResource(iconVolume)

                    val playButton = holder.itemView.findViewById<ImageView>(R.id.button_play)
                    // playState 1 shows the pause icon; any other value shows the play icon.
                    val iconPlay = if (playerState.playState == 1) R.drawable.pause_small_icon else R.drawable.play_small_icon
                    playButton.setImageResource(iconPlay)
                    playButton.setOnClickListener(MultiClickListener(playerState, holder, 4))
                }
            }
            is PortalViewHolder -> {
                // Only PortalHolder models reach this holder, and a null item leaves the duration
                // at 0.
                val portal = items[position] as PortalHolder
                // Total sleep time; each sleep segment counts for at most five minutes
                var duration = 0L
                portal.item?.let {
                    for ((index, log) in it.sleepLogs.withIndex()) {
                        // Only log states "sleep" and "sleep_out_of_bed" add time. Each segment
                        // runs from its own timestamp to that of the previous list entry, so spans
                        // are positive only when the list runs newest first.
                        duration += if (log.state == "sleep" || log.state == "sleep_out_of_bed") {
                            if (index == 0) {
                                // The first entry is measured up to the end of the day, dayStart
                                // plus 86,400,000 ms. This branch is checked first, so a
                                // single-entry list always takes it. For example, a timestamp
                                // 100,000 ms before the day ends adds 100,000.
                                min((it.dayStart + 86400000 - log.timestamp), 300000L)
                            } else if (index == it.sleepLogs.size - 1) {
                                // The last entry's start is clamped to dayStart, so time before
                                // the day is not counted. For example, dayStart 1,000,000,
                                // timestamp 900,000 and previous entry 1,120,000 add 120,000 ms.
                                min(it.sleepLogs[index - 1].timestamp - max(log.timestamp, it.dayStart), 300000L)
                            } else {
                                min(it.sleepLogs[index - 1].timestamp - log.timestamp, 300000L)
                            }
                        } else {
                            0L
                        }
                    }
                }

                // The no-subscription group is always hidden and the content always shown here,
                // whatever the model holds.
                holder.itemView.findViewById<Group>(R.id.group_no_subscription).visibility = View.GONE
                holder.itemView.findViewById<Group>(R.id.group_content).visibility = View.VISIBLE
                val sleepTime = holder.itemView.findViewById<TextView>(R.id.text_sleep_time)
                sleepTime.visibility = View.VISIBLE
                // Whole hours come from duration / 3,600,000 and the remaining minutes from the
                // remainder / 60,000. For example, 5,400,000 ms prints 1 hour and 30 minutes with
                // the localized symbols.
                val time = String.format("%s %s", "${duration / 3600000} ${holder.itemView.context.getString(R.string.hour_symbol)}", "${duration % 3600000 / 60000} ${holder.itemView.context.getString(R.string.minute_symbol)}")
                sleepTime.text = time

                // The graph is given the day start and logs, then invalidated so it redraws. With
                // a null item, it keeps the data from its previous bind.
                holder.itemView.findViewById<VelteNiaView>(R.id.graph_view).apply {
                    portal.item?.let {
                        dayStart = it.dayStart
                        sleepLogs = it.sleepLogs
                        invalidate()
                    }
                }

                holder.itemView.setOnClickListener(ClickDispatcher2(holder, 19))
            }
            is VideoSummaryViewHolder -> holder.bindState()
            is BreathingViewHolder -> {
                // The breathing card's model is passed whole to the holder, which does its own
                // view updates.
                holder.refreshWidget(items[position] as WidgetBreathing)
            }
            is WidgetViewHolder -> {
                items[position] as WidgetPurchase
            }
        }
    }

    /**
     * The pairings here must mirror getItemViewType and the casts in onBindViewHolder. Holders get
     * the camera id, the view model, the fragment manager or launchers through constructors or
     * apply blocks. Unknown types become a ToolsViewHolder, which onBindViewHolder never binds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NEW_ITEM -> ItemHolder(parent).apply { binding = adapterViewModel }
            TYPE_EVENT_ITEM -> ItemViewHolder(parent, viewModel)
            TYPE_BABY_STATUS_ITEM -> MomentViewHolder(parent).apply { viewModel = adapterViewModel }
            TYPE_SENSOR -> SensorViewHolder(parent).apply { viewModel = adapterViewModel }
            TYPE_SETTINGS -> SettingsViewHolder(parent).apply { text = adapterViewModel.cameraId }
            // The music holder receives the adapter's fragmentManager, qualified with
            // this@WidgetAdapter because the apply block's receiver also has a fragmentManager
            // property.
            TYPE_MUSIC -> CameraSettingViewHolder(parent).apply { cameraId = adapterViewModel.cameraId; fragmentManager = this@WidgetAdapter.fragmentManager }
            TYPE_CARE_START_ANNOUNCEMENT -> PortalViewHolder(parent).apply { label = adapterViewModel.cameraId }
            TYPE_VIDEO_SUMMARY -> VideoSummaryViewHolder(parent, launcher, adapterViewModel, fragmentManager)
            // Breathing and purchase holders also get this adapter, not only the view model.
            TYPE_BREATHING -> BreathingViewHolder(parent, this, viewModel).apply { cameraId = adapterViewModel.cameraId }
            TYPE_WIDGET -> WidgetViewHolder(parent, this, viewModel).apply { text = adapterViewModel.cameraId }
            else -> ToolsViewHolder(parent, fragmentManager, adapterViewModel.cameraId, adapterViewModel)
        }
    }

    /**
     * The count is read live from items, so it matches positions only while the list is changed
     * through notified updates.
     */
    override fun getItemCount() = items.size
}
