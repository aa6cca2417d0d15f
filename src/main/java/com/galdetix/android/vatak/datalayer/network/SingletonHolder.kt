/*
 * Lazily creates a single instance from a one-argument creator, using double-checked locking
 * around a volatile field.
 */
package com.galdetix.android.vatak.datalayer.network

open class SingletonHolder<out T : Any, in A : Any>(creator: (A) -> T) {
  private var creator: ((A) -> T)? = creator
  @Volatile private var instance: T? = null

  fun getInstance(arg: A): T {
    val i = instance
    if (i != null) {
      return i
    }

    return synchronized(this) {
      val i2 = instance
      if (i2 != null) {
        i2
      } else {
        val created = creator!!(arg)
        instance = created
        // Dropping the creator releases the lambda and anything it captured. Later arguments are
        // ignored once the instance exists.
        creator = null
        created
      }
    }
  }
}
