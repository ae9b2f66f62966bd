/*
 * Base activity that optionally records benchmark events and reports its outcome to the caller as
 * an activity result. onCreate turns benchmarking on only when the starting intent carries a true
 * "benchmark" extra. Subclasses then call fireBenchEvent and end through onFinish, which returns
 * OK with the benchmark data, or onFatalError, which returns CANCELED with a reason.
 */
package com.valbedex.arnage.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valbedex.arnage.common.Benchmark;

public abstract class AbstractActivity extends Activity {

    /**
     * Null unless benchmarking was enabled, so fireBenchEvent does nothing otherwise.
     */
    private Benchmark mBenchmark;

    protected void fireBenchEvent(String eventname){
        if (null != mBenchmark) {
            mBenchmark.recEvent(eventname);
        }
    }

    protected Bundle getConfig()
    {
        Intent startingIntent = getIntent();
        return startingIntent.getExtras();
    }

    protected void initBenchmark()
    {
        mBenchmark = Benchmark.getInstance();
        mBenchmark.clear();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startingIntent = getIntent();

        if (startingIntent.getBooleanExtra("benchmark", false)) {
            initBenchmark();
        }
    }


    /*************************************************************
     * Arnage Activity Result.                                   *
     *************************************************************/
    protected void onFatalError(String reason){
        fireBenchEvent("onFatalError");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("reason", reason);
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();

    }

    protected void onFinish() {
        fireBenchEvent("onFinish");
        Intent intent = new Intent();
        // Reads the singleton directly, so the data extra is filled even when benchmarking was
        // never enabled.
        intent.putExtra("data", Benchmark.getInstance().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
