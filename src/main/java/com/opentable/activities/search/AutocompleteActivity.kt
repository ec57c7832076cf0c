package com.opentable.activities.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.dataservices.mobilerest.model.personalizer.PersonalizerQuery

/**
 * Full-screen autocomplete: mode 0 picks what to search for (a term), mode 1 where (a place or the
 * current location). The pick comes back as the activity's result.
 */
class AutocompleteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_autocomplete)
        if (savedInstanceState == null) {
            val query = intent.getParcelableExtra<PersonalizerQuery>(PersonalizerQuery.EXTRA_KEY)
            val fragment = SearchAutocompleteFragment.newInstance(intent.getIntExtra(EXTRA_MODE, MODE_TERM), query)
            supportFragmentManager.beginTransaction().add(R.id.autocomplete_container, fragment).commit()
        }
    }

    companion object {
        const val EXTRA_MODE = "mode"
        const val MODE_TERM = 0
        const val MODE_LOCATION = 1

        @JvmStatic
        fun start(context: Context, mode: Int, query: PersonalizerQuery?): Intent =
            Intent(context, AutocompleteActivity::class.java)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(PersonalizerQuery.EXTRA_KEY, query)
    }
}
