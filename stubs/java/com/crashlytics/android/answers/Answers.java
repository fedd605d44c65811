// Stand-in for Crashlytics Answers (com.crashlytics.android.answers.Answers), an analytics service no
// registry serves: only what this app uses (new Answers(), passed to Fabric.with). It reports nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
