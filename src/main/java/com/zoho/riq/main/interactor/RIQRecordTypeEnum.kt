/*
 * Kinds of record listing, each returning its string key from getValue. The value property returns
 * the same key, and its getter is renamed on the JVM so it does not clash with getValue().
 */
package com.zoho.riq.main.interactor

enum class RIQRecordTypeEnum : RecordType {
    RECORDS {
        override fun getValue(): String {
            return "records"
        }
    },
    NEAR_ME {
        override fun getValue(): String {
            return "nearme"
        }
    },
    ROUTES {
        override fun getValue(): String {
            return "Routes"
        }
    },
    DEALS {
        override fun getValue(): String {
            return "Deals"
        }
    },
    DIARY {
        override fun getValue(): String {
            return "Diary"
        }
    };

    @get:JvmName("valueAccessor") val value: String get() = getValue()
}
