/*
 * Static build settings naming the target store and edition, defaulting to Play and Free.
 */
package com.ellelio.russianvideosearch.helpers;

public class AppStore {

    public enum StoreType {
        Play, Amazon, Nook, SlideMe, Samsung
    }

    public enum VersionType {
        Paid, Free
    }

    public static StoreType STORE_TYPE = StoreType.Play;

    public static VersionType VERSION_TYPE = VersionType.Free;
}
