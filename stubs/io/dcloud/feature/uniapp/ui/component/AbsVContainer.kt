// Stand-in for the UTS host runtime's view container that a component is mounted in.
package io.dcloud.feature.uniapp.ui.component

open class AbsVContainer<T>
