/*
 * A marker annotation for experimental API, with an optional free-text value that defaults to
 * empty.
 */
package com.assaabloy.mobilekeys.common.annotation

import java.lang.annotation.Documented
import java.lang.annotation.ElementType
import java.lang.annotation.Inherited
import java.lang.annotation.RetentionPolicy
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Kotlin and Java meta-annotations are declared side by side. BINARY and CLASS retention both keep
 * it in class files but hide it from runtime reflection.
 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.CONSTRUCTOR,

    AnnotationTarget.FIELD,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
)
@MustBeDocumented
@Inherited
@java.lang.annotation.Retention(RetentionPolicy.CLASS)
@java.lang.annotation.Target(
    ElementType.TYPE,
    ElementType.FIELD,
    ElementType.METHOD,
    ElementType.CONSTRUCTOR
)
@Documented
@Deprecated(message = "un-deprecate when we move to kotlin' this anno is not incl with javadoc")
annotation class Experimental(val value: String = "")
