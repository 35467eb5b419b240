package com.tormeren.gameshell.activity

import android.os.Bundle
import com.chelun.support.network.ApiFactory
import com.tormeren.gameshell.web.BrowserFragment
import com.zaldelix.zcttl.R

/**
 * 主页：在 BrowserFragment 中展示应用的首页（应用服务器的 h5/home，服务器地址是那一个设置）。
 */
class AppActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_app

    override fun init() {
        // Only when the container is empty. After a recreation the fragment manager restores the
        // page, and replacing it would reload it.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            val fragment = BrowserFragment.newInstance(Bundle().apply {
                // BrowserFragment puts "http://" in front of news_url, so the address goes without its scheme.
                putString("news_url", ApiFactory.getBaseUrl().substringAfter("://") + "h5/home")
            })
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    override fun onBackPressed() {
        // The page goes back first; only when it has nothing to go back to does BaseActivity's
        // back handling run.
        val fragment = supportFragmentManager.findFragmentById(R.id.container) as? BrowserFragment
        if (fragment != null && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
