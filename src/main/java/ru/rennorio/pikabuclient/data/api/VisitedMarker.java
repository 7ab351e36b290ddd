/*
 * Batches post ids to be marked visited and sends each batch as a single request. markVisited
 * posts each id to a main-thread Handler. The first id starts a 3 second timer, and later ids join
 * the same batch. When the timer fires, the batch is copied, cleared and sent. pendingIds is
 * touched only inside the handler, so only on the main thread.
 */
package ru.rennorio.pikabuclient.data.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

class VisitedMarker {

  private final PikabuApi apiSession;
  private List<Integer> pendingIds = new ArrayList<>(10);

  VisitedMarker(PikabuApi apiSession) {
    this.apiSession = apiSession;
  }

  synchronized void markVisited(int postId) {
    Timber.d("Request mark visited %d", postId);
    handler.sendMessage(handler.obtainMessage(0, postId));
  }

  synchronized void markVisited(List<Integer> postIds) {
    for (int i = 0, size = postIds.size(); i < size; i++) {
      markVisited(postIds.get(i));
    }
  }

  // sends the batch; on failure the ids are queued again
  private void flushVisited(List<Integer> ids) {
    apiSession.markPostsVisited(ids)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(isSuccess -> {
          if (!isSuccess) {
            // Both a false result and an error resend every id in the batch, with no limit on
            // attempts.
            markVisited(ids);
          }
        }, throwable -> markVisited(ids) );
  }

  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case 0:
          // collect the id and schedule a batched flush
          pendingIds.add((Integer) msg.obj);
          if (!hasMessages(1)) {
            // Ids 5 at 0 s and 7 at 1 s are flushed together as [5, 7] at 3 s.
            sendEmptyMessageDelayed(1, 3000);
          }
          break;
        case 1:
          if (pendingIds.size() > 0) {
            List<Integer> ids = new ArrayList<>(pendingIds);
            pendingIds.clear();
            flushVisited(ids);
          }
          break;
      }
    }
  };

}
