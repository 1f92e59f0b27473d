// Stand-in for Play services' open-source licences screen (play-services-oss-licenses is not served): lists the libraries.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the open-source libraries that the app is built with (as in deps/pom.xml, with their dependencies),
 * titled by the "title" extra.
 */
public class OssLicensesMenuActivity extends AppCompatActivity {
    private static final String[] LIBRARIES = {
            "androidx.activity:activity", "androidx.activity:activity-ktx", "androidx.annotation:annotation",
            "androidx.annotation:annotation-experimental", "androidx.appcompat:appcompat",
            "androidx.appcompat:appcompat-resources", "androidx.arch.core:core-common",
            "androidx.arch.core:core-runtime", "androidx.browser:browser", "androidx.cardview:cardview",
            "androidx.collection:collection", "androidx.concurrent:concurrent-futures",
            "androidx.constraintlayout:constraintlayout", "androidx.constraintlayout:constraintlayout-solver",
            "androidx.coordinatorlayout:coordinatorlayout", "androidx.core:core", "androidx.core:core-ktx",
            "androidx.cursoradapter:cursoradapter", "androidx.customview:customview",
            "androidx.databinding:viewbinding", "androidx.documentfile:documentfile",
            "androidx.drawerlayout:drawerlayout", "androidx.dynamicanimation:dynamicanimation",
            "androidx.fragment:fragment", "androidx.fragment:fragment-ktx", "androidx.interpolator:interpolator",
            "androidx.legacy:legacy-support-core-ui", "androidx.legacy:legacy-support-core-utils",
            "androidx.lifecycle:lifecycle-common", "androidx.lifecycle:lifecycle-extensions",
            "androidx.lifecycle:lifecycle-livedata", "androidx.lifecycle:lifecycle-livedata-core",
            "androidx.lifecycle:lifecycle-livedata-core-ktx", "androidx.lifecycle:lifecycle-livedata-ktx",
            "androidx.lifecycle:lifecycle-process", "androidx.lifecycle:lifecycle-runtime",
            "androidx.lifecycle:lifecycle-runtime-ktx", "androidx.lifecycle:lifecycle-service",
            "androidx.lifecycle:lifecycle-viewmodel", "androidx.lifecycle:lifecycle-viewmodel-ktx",
            "androidx.lifecycle:lifecycle-viewmodel-savedstate", "androidx.loader:loader",
            "androidx.localbroadcastmanager:localbroadcastmanager", "androidx.multidex:multidex",
            "androidx.preference:preference", "androidx.print:print", "androidx.recyclerview:recyclerview",
            "androidx.room:room-common", "androidx.room:room-runtime", "androidx.savedstate:savedstate",
            "androidx.savedstate:savedstate-ktx", "androidx.slidingpanelayout:slidingpanelayout",
            "androidx.sqlite:sqlite", "androidx.sqlite:sqlite-framework", "androidx.startup:startup-runtime",
            "androidx.swiperefreshlayout:swiperefreshlayout", "androidx.tracing:tracing",
            "androidx.transition:transition", "androidx.vectordrawable:vectordrawable",
            "androidx.vectordrawable:vectordrawable-animated", "androidx.versionedparcelable:versionedparcelable",
            "androidx.viewpager2:viewpager2", "androidx.viewpager:viewpager", "androidx.work:work-runtime",
            "androidx.work:work-runtime-ktx", "com.airbnb.android:lottie",
            "com.fasterxml.jackson.core:jackson-annotations", "com.fasterxml.jackson.core:jackson-core",
            "com.fasterxml.jackson.core:jackson-databind", "com.google.android.flexbox:flexbox",
            "com.google.android.gms:play-services-base", "com.google.android.gms:play-services-basement",
            "com.google.android.gms:play-services-location", "com.google.android.gms:play-services-maps",
            "com.google.android.gms:play-services-tasks", "com.google.android.material:material",
            "com.google.code.gson:gson", "com.google.guava:listenablefuture", "com.google.zxing:core",
            "com.jayway.jsonpath:json-path", "com.journeyapps:zxing-android-embedded", "com.samskivert:jmustache",
            "com.squareup.leakcanary:leakcanary-android", "com.squareup.leakcanary:leakcanary-watcher",
            "com.squareup.okhttp3:logging-interceptor", "com.squareup.okhttp3:okhttp", "com.squareup.okio:okio",
            "com.squareup.picasso:picasso", "com.squareup.retrofit2:converter-jackson",
            "com.squareup.retrofit2:retrofit", "com.squareup.retrofit:retrofit", "io.branch.sdk.android:library",
            "net.minidev:accessors-smart", "net.minidev:json-smart", "org.apache.sanselan:sanselan",
            "org.droidparts:droidparts", "org.jetbrains.kotlin:kotlin-stdlib",
            "org.jetbrains.kotlin:kotlin-stdlib-common", "org.jetbrains.kotlin:kotlin-stdlib-jdk7",
            "org.jetbrains.kotlin:kotlin-stdlib-jdk8", "org.jetbrains.kotlinx:kotlinx-coroutines-android",
            "org.jetbrains.kotlinx:kotlinx-coroutines-core-jvm", "org.jetbrains:annotations", "org.ow2.asm:asm",
            "org.slf4j:slf4j-api"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null)
            setTitle(title);
        ListView list = new ListView(this);
        // Items are fixed library names with no click handler, so tapping one shows no licence
        // text, unlike the Play services screen, which opens each library's licence.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, LIBRARIES));
        setContentView(list);
    }
}
