/*
 * Gives QA screens a shared options menu inflated from qa_base and routes what the user picks.
 * Each handled choice finishes the current screen as well, so these screens do not pile up on the
 * back stack. Unhandled items fall through to the base activity.
 */
package com.opentable.activities.qa

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.opentable.R
import com.opentable.activities.BaseActivity
import com.opentable.activities.Home
import com.opentable.activities.About

abstract class QABaseActivity : BaseActivity() {

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = getMenuInflater()
        inflater.inflate(R.menu.qa_base, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }

    /**
     * Returns true for the shortcuts, home-action and about items. The up/home item instead
     * returns whatever the base activity reports.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.getItemId()) {
            R.id.action_qashortcuts -> {
                val qaShortCutIntent = Intent(this, QAShortcuts::class.java)
                startActivity(qaShortCutIntent)
                this.finish()
                return true
            }
            android.R.id.home -> {
                super.onOptionsItemSelected(item)
                this.finish()
                return super.onOptionsItemSelected(item)
            }
            R.id.action_home -> {
                Home.start(this)
                this.finish()
                return true
            }
            R.id.action_about -> {
                val aboutIntent = Intent(this, About::class.java)
                startActivity(aboutIntent)
                this.finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
