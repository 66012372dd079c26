package trinity.football.trinitygallery;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * AsyncTask for the gallery, with the executor its tasks share.
 */
public abstract class BackgroundTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    /**
     * Runs tasks in parallel on the AsyncTask thread pool.
     */
    public static final Executor defaultExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
}
