/*
 * Builds a form of four spinners (party size, day, start time, end time) for an availability
 * alert, filled in from the alert passed in or else from the global search time and party size.
 * The day spinner offers 30 days from today and each time spinner offers 48 half-hour steps. save
 * rebuilds the dates from the chosen positions, sends the alert through the shared interactor and
 * returns the saved alert as the activity result. Delete is offered only for an alert that has an
 * id, and every network call is held in one CompositeDisposable that onDestroy clears.
 */
package com.opentable.activities.restaurant.info.availabilityalerts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.opentable.OpenTableApplication
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.restaurant.info.availabilityalerts.dto.AvailabilityAlertDto
import com.opentable.dataservices.mobilerest.model.restaurant.AvailabilityResult
import com.opentable.di.AppComponentHolder
import com.opentable.helpers.OtDateFormatter
import com.opentable.models.Restaurant
import com.opentable.utils.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import retrofit2.HttpException
import timber.log.Timber
import java.util.Calendar
import java.util.Date

/**
 * Sets, changes or deletes an availability alert: the diner is told when a table for the party
 * frees up at the restaurant between two times of a day. Opened from an alert that fired, it first
 * says which tables are available now.
 */
class CreateAvailabilityAlertActivity : BaseActivity() {

    /**
     * Besides calling the server, the interactor passes each saved or deleted alert to its
     * subscribers.
     */
    private val interactor = AppComponentHolder.appComponent.availabilityAlertInteractor()
    private val schedulers = SchedulerProvider()
    private val disposables = CompositeDisposable()
    /**
     * Null for a new alert; otherwise its id decides whether save creates or updates.
     */
    private var alert: AvailabilityAlertDto? = null
    private var restaurant: Restaurant? = null
    /**
     * Local midnights of today and the next 29 days; the day spinner's position indexes this list.
     */
    private val days = mutableListOf<Date>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_availability_alert)
        alert = intent.getParcelableExtra(EXTRA_ALERT)
        // A restaurant extra takes precedence over the restaurant inside the alert.
        restaurant = intent.getParcelableExtra(EXTRA_RESTAURANT) ?: alert?.restaurant
        findViewById<TextView>(R.id.alert_restaurant).text = restaurant?.name

        // Present only when the activity is opened through startCelebratory; the available slot
        // times are joined with commas.
        intent.getParcelableExtra<AvailabilityResult>(EXTRA_AVAILABILITY)?.let { result ->
            val times = result.availability?.timeSlots.orEmpty().filter { it.isAvailable }
                .joinToString { OtDateFormatter.getTimeFormat(it.dateTime) }
            findViewById<TextView>(R.id.alert_celebration).apply {
                text = getString(R.string.availability_alert_tables_available, times)
                visibility = View.VISIBLE
            }
        }

        // Without an alert, the window starts at the global search time and lasts two hours.
        val start = alert?.startDateTime ?: OpenTableApplication.getGlobalSearchTime()
        val end = alert?.endDateTime ?: Date(start.time + DEFAULT_WINDOW_MS)
        val today = startOfDay(Date())
        // Each entry is today's midnight moved forward by i calendar days.
        for (i in 0 until DAYS) {
            days.add(Calendar.getInstance().apply {
                time = today
                add(Calendar.DAY_OF_MONTH, i)
            }.time)
        }
        // The spinner position is the party size minus one, so a party of 4 selects position 3. A
        // missing or zero size falls back to the global party size, and setUp clamps values out of
        // range.
        setUp(R.id.alert_party, (1..MAX_PARTY).map { it.toString() },
            (alert?.partySize?.takeIf { it > 0 } ?: OpenTableApplication.getGlobalPartySize()) - 1)
        // The start's day offset from today, rounded so that a 23- or 25-hour day still counts as
        // one day. A start two days ahead gives 2, a past start clamps to 0, and one more than 29
        // days ahead clamps to 29.
        setUp(R.id.alert_date, days.map { OtDateFormatter.getDateFormat(it) },
            Math.round((startOfDay(start).time - today.time).toDouble() / DAY_MS).toInt().coerceIn(0, DAYS - 1))
        // 48 labels from 00:00 to 23:30; position n means n half hours after midnight.
        val times = (0 until SLOTS).map { OtDateFormatter.getTimeFormat(Date(today.time + it * SLOT_MS)) }
        // slotOf rounds down to the half hour, so a 19:45 start shows as 19:30.
        setUp(R.id.alert_start, times, slotOf(start))
        setUp(R.id.alert_end, times, slotOf(end))

        findViewById<View>(R.id.alert_save).setOnClickListener { save() }
        findViewById<View>(R.id.alert_delete).apply {
            visibility = if (alert?.alertId != null) View.VISIBLE else View.GONE
            setOnClickListener { delete() }
        }
    }

    /**
     * Clearing cancels pending calls, so their callbacks can't finish or update this activity
     * after it is destroyed.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun save() {
        val day = days[spinner(R.id.alert_date).selectedItemPosition]
        // Both times fall on the chosen day, so a window can't run past midnight; equal or
        // reversed times are refused before any call is made.
        val start = Date(day.time + spinner(R.id.alert_start).selectedItemPosition * SLOT_MS)
        val end = Date(day.time + spinner(R.id.alert_end).selectedItemPosition * SLOT_MS)
        if (!end.after(start)) {
            showMessage(getString(R.string.availability_alert_end_before_start))
            return
        }
        // Keeping the old alertId makes the save an update; the party size is the spinner position
        // plus one.
        val toSave = AvailabilityAlertDto(alert?.alertId, restaurant, spinner(R.id.alert_party).selectedItemPosition + 1, start, end)
        disposables.add(interactor.saveAlert(toSave)
            .compose(schedulers.ioToMainSingleScheduler())
            .subscribe({ saved ->
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ALERT, saved))
                finish()
            }, { showError(it) }))
    }

    private fun delete() {
        // Returns without doing anything for a new alert, for which the delete button is hidden.
        val existing = alert ?: return
        disposables.add(interactor.deleteAlert(existing)
            .compose(schedulers.ioToMainCompletableScheduler())
            .subscribe({
                setResult(Activity.RESULT_OK)
                finish()
            }, { showError(it) }))
    }

    private fun showError(error: Throwable) {
        Timber.e(error)
        // A 401 from the server asks the diner to sign in; any other failure shows the connection
        // message.
        showMessage(getString(
            if ((error as? HttpException)?.code() == 401) R.string.availability_alert_sign_in else R.string.internet_connection
        ))
    }

    private fun showMessage(text: String) {
        findViewById<TextView>(R.id.alert_message).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    private fun spinner(id: Int) = findViewById<Spinner>(id)

    private fun setUp(id: Int, labels: List<String>, selected: Int) {
        spinner(id).adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, labels)
        // Clamps the preselected index into the label range.
        spinner(id).setSelection(selected.coerceIn(0, labels.size - 1))
    }

    /**
     * Minutes past midnight divided by 30, rounded down: 09:15 is 555 minutes, which gives slot
     * 18.
     */
    private fun slotOf(date: Date): Int = Calendar.getInstance().let {
        it.time = date
        (it.get(Calendar.HOUR_OF_DAY) * 60 + it.get(Calendar.MINUTE)) / SLOT_MINUTES
    }

    /**
     * Local midnight of the date in the default time zone.
     */
    private fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    companion object {
        private const val EXTRA_ALERT = "availabilityAlert"
        private const val EXTRA_RESTAURANT = "restaurant"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_AVAILABILITY = "availabilityResult"
        private const val DAYS = 30
        private const val MAX_PARTY = 20
        private const val SLOT_MINUTES = 30
        /**
         * 24 * 60 / 30 = 48 half-hour slots per day.
         */
        private const val SLOTS = 24 * 60 / SLOT_MINUTES
        private const val SLOT_MS = SLOT_MINUTES * 60_000L
        private const val DAY_MS = 24 * 60 * 60_000L
        private const val DEFAULT_WINDOW_MS = 2 * 60 * 60_000L

        /** A new alert; the caller adds the restaurant under "restaurant". */
        @JvmStatic
        fun start(context: Context): Intent = Intent(context, CreateAvailabilityAlertActivity::class.java)

        /** Changing or deleting an alert set before. */
        @JvmStatic
        fun start(context: Context, alert: AvailabilityAlertDto, source: String): Intent =
            start(context).putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_SOURCE, source)

        /** An alert that fired: the tables that are available now, and the alert to keep or change. */
        @JvmStatic
        fun startCelebratory(context: Context, alert: AvailabilityAlertDto, availabilityResult: AvailabilityResult): Intent =
            start(context).putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_AVAILABILITY, availabilityResult)
    }
}
