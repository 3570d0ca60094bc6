// Stand-in for the host runtime's annotation that exposes a component method to the page.
package com.taobao.weex.annotation

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class JSMethod(val uiThread: Boolean = true)
