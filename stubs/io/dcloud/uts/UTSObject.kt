// Stand-in for the UTS host runtime's UTSObject: the base of typed option objects; JSON.stringify
// writes its fields.
package io.dcloud.uts

open class UTSObject

@Target(AnnotationTarget.FIELD)
annotation class JsonNotNull
