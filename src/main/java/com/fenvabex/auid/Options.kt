/*
 * Holds the flags that setOptions passes to the id providers. The constructor is private, so an
 * instance comes only from Builder.build.
 */
package com.fenvabex.auid

class Options private constructor(builder: Builder) {

    class Builder {
        /**
         * Every flag starts false, so a flag the caller never sets reaches the providers as false.
         */
        internal var enableIMEI = false
        internal var enableOAID = false
        internal var enableGoogleID = false
        internal var enableGoogleSetID = false
        internal var enableAndroidID = false

        fun enableIMEI(enable: Boolean): Builder {
            this.enableIMEI = enable
            return this
        }

        fun enableOAID(enable: Boolean): Builder {
            this.enableOAID = enable
            return this
        }

        fun enableGoogleID(enable: Boolean): Builder {
            this.enableGoogleID = enable
            return this
        }

        fun enableGoogleSetID(enable: Boolean): Builder {
            this.enableGoogleSetID = enable
            return this
        }

        fun enableAndroidID(enable: Boolean): Builder {
            this.enableAndroidID = enable
            return this
        }

        fun build(): Options {
            return Options(this)
        }
    }

    /**
     * Values are copied from the builder at build time, so changing the builder later does not
     * alter an Options already built.
     */
    val enableIMEI = builder.enableIMEI
    val enableOAID = builder.enableOAID
    val enableGoogleID = builder.enableGoogleID
    val enableGoogleSetID = builder.enableGoogleSetID
    val enableAndroidID = builder.enableAndroidID

}
