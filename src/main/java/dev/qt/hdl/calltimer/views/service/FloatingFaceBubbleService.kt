/*
 * Runs a draggable floating bubble over other apps as a foreground service, with a close target, a
 * pop-up menu and an add-minutes input, while subclasses supply the timer through addTime,
 * bubbleLayoutId and timerDurationMillis. onStartCommand sets things up in a fixed order:
 * initViews inflates the views, registers the proximity sensor, gets the window manager and builds
 * the layout params; then the views are added, clicks are wired and the drag listener is attached.
 * The settings source carries flags between the pieces. hasOffBubbleService marks a stop the app
 * made, so onDestroy skips the restart broadcast; hasOnScreen is written by the proximity sensor
 * and by receiver teardown; hasAutoReCall mirrors the checkbox. Dropping the bubble near the
 * bottom centre, or pressing the notification button, passes timerDurationMillis to
 * NotificationClockService and stops the service.
 */
package dev.qt.hdl.calltimer.views.service

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText

import androidx.annotation.RequiresApi

import app.ads2.AdsLoader
import app.ads.SettingLocalSource
import app.compat.createBottomLayoutParams
import app.compat.createCenterLayoutParams
import app.compat.createTopLayoutParams
import app.compat.getScreenHeight
import app.session.UserSessionManager

import com.google.android.material.internal.ViewUtils

import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseForegroundService
import dev.qt.hdl.calltimer.helpers.media.AppMediaPlayer
import dev.qt.hdl.calltimer.helpers.media.Vibrator
import dev.qt.hdl.calltimer.views.receiver.RestartServiceReceiver
import dev.qt.hdl.calltimer.views.receiver.ScreenReceiver

import app.util.NetworkUtil

import di.Injector

/**
 * The service itself is the proximity listener, so sensor callbacks arrive in onSensorChanged
 * until unregisterSensor runs.
 */
abstract class FloatingFaceBubbleService : BaseForegroundService(),
    SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var proximitySensor: Sensor? = null
    var bubbleView: View? = null
        private set
    private var closeButtonView: View? = null
    private var addTimeView: View? = null
    private var windowManager: WindowManager? = null
    /**
     * These window params for the bubble, close target and add-time input are lateinit and created
     * only in initAutoRecall, so reading them before initViews has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMyParams: WindowManager.LayoutParams
    private lateinit var mParamsClose: WindowManager.LayoutParams
    private lateinit var mParamsAddTime: WindowManager.LayoutParams
    var startTimeMillis: Long = 0
    var countDownTimer: CountDownTimer? = null
    /**
     * Timer state is left public for subclasses; remainingMillis is the value sent in the restart
     * broadcast's "time" extra.
     */
    var remainingMillis: Long = 0
    var tickCount: Long = 0
    var serviceIntent: Intent? = null
        private set
    private var windowType = 0
    private var screenReceiver: ScreenReceiver? = null

    //views
    var autoRecallCheckBox: CheckBox? = null
        private set
    private var menuView: View? = null
    private var pushNotificationButton: View? = null
    private var addTimeButton: View? = null
    private var cancelButton: View? = null
    private var addTimeCancelButton: View? = null
    private var addTimeOkButton: View? = null
    private var addTimeInput: EditText? = null

    private val tag2 = FloatingFaceBubbleService::class.java.simpleName
    /**
     * This is the number of milliseconds between the down event and the current event that
     * separates a tap from a drag. Under 200 toggles the menu, over 200 moves the bubble, and
     * exactly 200 does neither.
     */
    private val longPressThreshold = 200
    val adsLoader: AdsLoader by Injector.inject(this, AdsLoader::class.java)
    val sessionManager: UserSessionManager by Injector.inject(this, UserSessionManager::class.java)
    val settings: SettingLocalSource by Injector.inject(this, SettingLocalSource::class.java)
    val vibrator: Vibrator by Injector.inject(this, Vibrator::class.java)
    val mediaPlayer: AppMediaPlayer by Injector.inject(this, AppMediaPlayer::class.java)
    /**
     * Proximity readings from -4 to 4 inclusive are treated as one band; see onSensorChanged.
     */
    private val proximityThreshold = 4


    fun unregisterScreenReceiver() {
        Log.d(
            tag2,
            "unregisterScreenStatusReceiver: "
        )
        // hasOnScreen is reset to true whenever teardown runs, whatever the proximity sensor last
        // reported.
        settings.hasOnScreen = true
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is swallowed so teardown can continue.
            screenReceiver?.let { unregisterReceiver(it) }
        } catch (_: IllegalArgumentException) {
        }
    }

    abstract fun addTime(minutes: Int)

    @SuppressLint("RestrictedApi")
    fun showAddTimeInput() {
        addTimeView?.let {
            // The input view is attached only when its EditText was found and it is not shown yet.
            if (addTimeInput != null && it.parent == null) {
                // The parent check guards this call, because adding a view that is already
                // attached to the window manager throws.
                windowManager?.addView(addTimeView, mParamsAddTime)
                // requestFocusAndShowKeyboard comes from Material's internal ViewUtils, which is
                // why the RestrictedApi lint warning is suppressed.
                ViewUtils.requestFocusAndShowKeyboard(addTimeInput!!)
            }
        }
    }

    fun addBubbleViews() {
        // Both calls use params built in initAutoRecall, so this must follow initViews. The close
        // target is attached at once but stays hidden until a drag shows it.
        windowManager?.addView(this.bubbleView, mMyParams)
        windowManager?.addView(this.closeButtonView, mParamsClose)
        closeButtonView?.visibility = View.GONE
    }

    fun cancelCountDown() {
        countDownTimer?.cancel()
    }


    abstract val bubbleLayoutId: Int

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onDestroy() {
        try {
            // The teardown steps run in order inside one try. An IllegalArgumentException from any
            // of them, such as removeView on a view that is not attached, skips the rest,
            // including the restart broadcast and the flag reset; super.onDestroy still runs.
            stopSoundAndVibration()
            unregisterSensor()
            unregisterScreenReceiver()
            cancelCountDown()
            removeBubble()
            removeCloseButton()
            removeAddTimeView()
            // Unless the app ended it (call over, countdown out, to the notification, cancelled: each sets
            // hasOffBubbleService), the system stopped it: the restart receiver brings it back with the time left.
            if (!settings.hasOffBubbleService) sendBroadcast(Intent(this, RestartServiceReceiver::class.java).putExtra("time", remainingMillis))
            // The flag is cleared after the check, so the next start begins with it off.
            settings.hasOffBubbleService = false
        } catch (e: IllegalArgumentException) {
            Log.e(tag2, "onDestroy: ", e)
        }
        super.onDestroy()
    }

    @SuppressLint("WakelockTimeout")
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
            // Only values[0] is read. A reading of 0 falls inside -4..4 and stores false; a
            // reading of 5 lies outside and stores true.
            settings.hasOnScreen = (!(event.values[0] >= -proximityThreshold && event.values[0] <= proximityThreshold))
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The flag is cleared first, so only a stop the app did not make leads to the restart
        // broadcast in onDestroy.
        settings.hasOffBubbleService = false
        registerScreenReceiver()
        this.serviceIntent = intent
        // The order matters here: initViews creates the views and layout params that
        // addBubbleViews, setClickListeners and initDragListener all use.
        initViews()
        addBubbleViews()
        setClickListeners()
        initDragListener()
        // With START_NOT_STICKY the system does not recreate the service by itself after killing
        // it; bringing it back relies on the broadcast sent from onDestroy.
        return START_NOT_STICKY
    }

    open fun initViews() {
        adsLoader.loadInterstitial()
        initSensor()
        val inflater = baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated with a null root, so its window placement comes from the
        // WindowManager params, not from the layout's own root params.
        this.bubbleView = inflater.inflate(bubbleLayoutId, null)
        this.closeButtonView = inflater.inflate(R.layout.button_close_bubbles, null)
        this.addTimeView = inflater.inflate(R.layout.view_input_add_time, null)
        initWindowManager()
        findViews()
        initAutoRecall()
        // The subscription check is attempted only when a network is available.
        if (NetworkUtil.isNetworkAvailable(applicationContext)) sessionManager.checkSubscription()
    }

    override val tag: String
        get() = tag2

    fun initDragListener() {
        try {
            bubbleView?.setOnTouchListener(object : View.OnTouchListener {
                // These hold the window position and raw pointer position captured at ACTION_DOWN.
                // Each move sets the params to the start position plus the pointer's total travel.
                var startParamX: Int = 0
                var startParamY: Int = 0
                var startRawX: Float = 0f
                var startRawY: Float = 0f

                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // This is the time since the gesture began; both MOVE and UP compare it
                    // against longPressThreshold.
                    val dT = event.eventTime - event.downTime
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startParamX = mMyParams.x
                            startParamY = mMyParams.y
                            startRawX = event.rawX
                            startRawY = event.rawY
                        }

                        MotionEvent.ACTION_MOVE -> if (dT > longPressThreshold) {
                            setMenuVisibility(
                                false
                            )
                            // For example, a bubble at x=40 with the finger down at rawX 300 and
                            // now at 360 moves to x=100.
                            mMyParams.x = startParamX + (event.rawX - startRawX).toInt()
                            mMyParams.y = startParamY + (event.rawY - startRawY).toInt()
                            windowManager?.updateViewLayout(v, mMyParams)
                            showCloseButton()
                        }

                        MotionEvent.ACTION_UP -> {
                            hideCloseButtonView()
                            // This is checked on every release, including short taps, against the
                            // params last set by the move branch.
                            if (isBubbleInSafeArea) {
                                startNotificationClock()
                            }
                            if (dT < longPressThreshold) {
                                // menuView must have been found in the bubble layout, or this
                                // throws. A tap flips the menu from its current shown state.
                                val show = !menuView!!.isShown
                                setMenuVisibility(show)
                            }
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling receives it too.
                    return false
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(tag2, "onCreate: ",  e)
        }
    }

    open fun findViews() {
        autoRecallCheckBox = bubbleView?.findViewById<CheckBox?>(R.id.cb_auto_recall)
        menuView = bubbleView?.findViewById<View?>(R.id.layoutMenu)
        // The menu starts hidden and only taps or the add-time OK button change it.
        menuView?.visibility = View.GONE
        this.pushNotificationButton = bubbleView?.findViewById<View?>(R.id.btnPushNotification)
        this.addTimeButton = bubbleView?.findViewById<View?>(R.id.btnAddTime)
        this.cancelButton = bubbleView?.findViewById<View?>(R.id.btnCancel)
        // btnCancel is looked up in two layouts. The bubble's copy stops the service, while the
        // add-time copy only closes the input.
        this.addTimeCancelButton = addTimeView?.findViewById<View?>(R.id.btnCancel)
        this.addTimeOkButton = addTimeView?.findViewById<View?>(R.id.btnOk)
        this.addTimeInput = addTimeView?.findViewById<EditText?>(R.id.edtInput)
    }

    // The bubble counts as dropped when its centre is within 550 px of the screen bottom
    // and its horizontal offset is at most 100 px either way.
    val isBubbleInSafeArea: Boolean
        get() {
            // Example: screen height 2000, y 1500 and measured height 100 give 2000-(1500+50)=450,
            // which is within 550. An x of -80 becomes 80, which is within 100, so the result is
            // true. bubbleView must be non-null.
            var x = mMyParams.x.toFloat()
            if (mMyParams.x < 0) {
                x = (mMyParams.x * -1).toFloat()
            }
            if ((getScreenHeight() - (mMyParams.y + this.bubbleView!!.getMeasuredHeight() / 2)) <= 550 && x <= 100.0f
            ) return true
            return false
        }

    fun registerScreenReceiver() {
        // Each call creates a new receiver and replaces the field; unregisterScreenReceiver later
        // removes whichever one the field holds.
        this.screenReceiver = ScreenReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_USER_PRESENT)

        registerReceiver(this.screenReceiver, filter)
    }

    override val channelId: String
        get() = "channel_01"

    fun removeAddTimeView() {
        // The view is removed only when attached, so cancel on an input that is not shown does
        // nothing.
        if (windowManager != null && addTimeView?.parent != null) windowManager!!.removeView(addTimeView)
    }

    fun removeCloseButton() {
        // Unlike removeAddTimeView, this and removeBubble do not check attachment. Removing a view
        // the window manager does not hold throws IllegalArgumentException, which onDestroy
        // catches.
        if (closeButtonView != null) windowManager?.removeView(closeButtonView)
    }

    fun removeBubble() {
        if (bubbleView != null) windowManager?.removeView(this.bubbleView)
    }

    override val textResId: Int
        get() = R.string.label_notify_run_timer

    override val notificationId: Int
        get() = 111

    @get:RequiresApi(api = Build.VERSION_CODES.R)
    override val foregroundType: Int
        get() {
            // This is read only on API 30 and above, as the annotation requires, and declares the
            // phone-call foreground service type.
            return ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
        }

    override val iconResId: Int
        get() = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) R.drawable.icon_timer_notify_black else R.drawable.icon_timer_notify_white

    fun setClickListeners() {
        // Each listener goes on a view found in findViews; a view missing from its layout is
        // simply left without a listener.
        pushNotificationButton?.setOnClickListener { startNotificationClock() }
        cancelButton?.setOnClickListener { stopAndKillService() }
        addTimeButton?.setOnClickListener { showAddTimeInput() }
        addTimeCancelButton?.setOnClickListener { removeAddTimeView() }
        addTimeOkButton?.setOnClickListener {
            // Text that is no whole number (empty, blank, out of range) only marks the field.
            // Otherwise the trimmed text is parsed as whole minutes, so " 5 " adds 5.
            if (addTimeInput?.text.toString().trim { it <= ' ' }.toIntOrNull() == null) {
                addTimeInput?.error = "!"
            } else {
                // addTime is the subclass hook. After it runs, the input window is removed and the
                // menu is hidden.
                addTime(addTimeInput?.text.toString().trim { it <= ' ' }.toInt())
                removeAddTimeView()
                setMenuVisibility(false)
            }
        }
    }

    fun initWindowManager() {
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        // The overlay type is chosen by API level: TYPE_APPLICATION_OVERLAY from O on, and
        // TYPE_PHONE below it.
        windowType = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
    }

    fun initSensor() {
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without a proximity sensor, and that null is
        // what gets passed to registerListener.
        proximitySensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        sensorManager?.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun initAutoRecall() {
        // The checkbox shows the stored hasAutoReCall value and writes every change back to it.
        autoRecallCheckBox?.isChecked = settings.hasAutoReCall
        autoRecallCheckBox?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            settings.hasAutoReCall = isChecked
        }
        // The layout params are built here, not in initWindowManager. initViews calls this after
        // findViews, and everything that reads mMyParams, mParamsClose or mParamsAddTime depends
        // on it.
        mMyParams = createTopLayoutParams()
        mParamsClose = createBottomLayoutParams()
        mParamsAddTime = createCenterLayoutParams()
    }


    fun showCloseButton() {
        closeButtonView?.visibility = View.VISIBLE
    }

    fun setMenuVisibility(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        menuView?.visibility = visibility
    }

    fun stopSoundAndVibration() {
        mediaPlayer.stopPlayer()
        vibrator.stopVibration()
    }

    fun startNotificationClock() {
        // The flag is set before stopping, so onDestroy treats this as a stop the app made and
        // sends no restart broadcast.
        settings.hasOffBubbleService = true
        // Sound and vibration stop before the notification clock starts. The service then stops itself.
        stopSoundAndVibration()
        val clockService = NotificationClockService()
        // The clock receives the application context, which outlives this service, and the
        // duration the subclass reports.
        clockService.startClock(applicationContext, this.timerDurationMillis)
        stopAndKillService()
    }

    /** The app ends the bubble itself: no restart when it is destroyed. */
    override fun stopAndKillService() {
        // The flag is set before the base stop runs, so it is already true when onDestroy reads
        // it.
        settings.hasOffBubbleService = true
        super.stopAndKillService()
    }

    fun unregisterSensor() {
        sensorManager?.unregisterListener(this)
    }

    /**
     * This exposes the 200 ms tap-versus-drag threshold used by the touch listener.
     */
    fun getLongPressThreshold(): Int {
        return longPressThreshold
    }

    /**
     * This duration is handed to the notification clock when the bubble is dropped in the safe
     * area or the notification button is pressed.
     */
    abstract val timerDurationMillis: Long

    fun hideCloseButtonView() {
        // The close target is hidden on every release and shown again only while a drag is moving
        // the bubble.
        closeButtonView?.visibility = View.GONE
    }

}
