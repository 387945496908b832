/*
 * Route strings of the form module_name/Screen. StartModuleActivity picks the loader class from
 * the prefix before the slash, so every route's prefix must be one it checks. The values are var,
 * so they can be reassigned at runtime.
 */
package com.base.task

interface M{
    //登陆模块
    object LOGIN {
        var LoginActivity: String = "module_login/LoginActivity"
        var ClipHeaderActivity: String = "module_login/ClipHeaderActivity"
        var TermsAndConditions = "module_login/TermsAndConditions"
        var PrivacyPolicy = "module_login/PrivacyPolicy"
    }

    //设备模块
    object WDB80 {
        var MainActivity = "module_wdb80/WDB80MainActivity"
    }

    //分享模块
    object SHARE {
        var ShareActivity = "module_share/ShareActivity"
    }

    //云存储模块
    object CLOUD {
        var CloudActivity = "module_cloud/CloudActivity"
        var MyOrderActivity = "module_cloud/MyOrderActivity"
    }
}
