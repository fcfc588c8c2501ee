/*
 * Shows the points rules screen from its layout alone, with no setup in code.
 */
package com.lanmedex.ce.activity.user

import android.os.Bundle
import com.lanmedex.ce.R
import com.lanmedex.common_base.base.BaseActivity

class ScoreRuleActivity : BaseActivity() {
    override fun layId(): Int = R.layout.activity_score_rule
    override fun onViewCreate(savedInstanceState: Bundle?) {

    }
}
