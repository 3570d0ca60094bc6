// Stand-in for the UTS host runtime's page instance: it holds the page's Android context.
package io.dcloud.feature.uniapp

import android.content.Context

class UniSDKInstance(val context: Context)
