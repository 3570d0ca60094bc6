// Stand-in for the UTS host runtime's UTSCallback: a JS function handed to native code. The host
// (or a test) subclasses it; fnJS caches the Kotlin function that wraps it.
package io.dcloud.uts;

public abstract class UTSCallback {
    private Object fnJS;

    public Object getFnJS() {
        return fnJS;
    }

    public void setFnJS(Object fnJS) {
        this.fnJS = fnJS;
    }

    public abstract Object invoke(Object... args);
}
