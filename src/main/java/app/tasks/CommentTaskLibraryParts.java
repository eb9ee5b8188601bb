// The parts of CommentTask.java that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.widget.Toast;
import R.ActionTask;
import app.ui.handlers.DetailJsBridge;
import app.ui.handlers.ListDialogBuilder;
import app.detail.DetailCommentActions;
import app.menu.MenuItemActions;
import app.text.HtmlBuilder;
import app.util.RegexUtil;
import eventshare.ShareOrOpenTask;
import f3.q_2;
import java.util.ArrayList;
import java.util.HashMap;
import jp.quasatro.util.IconAlertDialogUtil;
import jp.quasatro.util.MyLog;
import jp.quasatro.util.StringUtil;
import jp.quasatro.util.TkUtil;
import r3.t_2;
import tkmv.compose.ComposeActivityForCommunityComment;
import tkmv.model.BbsComment;
import tkmv.model.CommentFinder;
import tkmv.model.UserProfile;
import tkmv.parser.MixiJsonRPCWrapper;
import tkmv.ui.DetailActivity;
import app.compose.CommentDialogClickListener;

public final class CommentTask implements Runnable {
    public final void run() {
        // Only mode 0 has work here; any other mode returns at once without reading target,
        // argument or extra.
        switch(this.mode) {
            case 0: {
                // In mode 0 the fields must hold an i_2 owner, a b1.i_2 request and a Runnable in
                // extra, or these casts throw ClassCastException before any work starts.
                final i_2 owner = (i_2) this.target;
                final b1.i_2 request = (b1.i_2) this.argument;
                final Runnable runnable = (Runnable) this.extra;
                final l_2 scheduler = owner.d;
                final i1.c_2 guard = owner.f;
                try {
                    try {
                        ((h1.l_2) guard).r(new R1.c_2(5, owner.c_3));
                        final NetworkInfo activeNetworkInfo = ((ConnectivityManager) owner.a.getSystemService("connectivity"))
                                .getActiveNetworkInfo();
                        // With a connected active network, the request goes straight to owner.a
                        // with the current count; without one, it goes to the scheduler inside a
                        // database transaction.
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            owner.a(request, this.count);
                        } else {
                            final h1.l_2 store = (h1.l_2) guard;
                            final SQLiteDatabase database = store.a();
                            final Q1.i_2 onLockTimeout = new Q1.i_2(3);
                            final j1.c_2 clock = (j1.c_2) store.c;
                            final long start = clock.a();
                            // Retry while the database is locked, until the configured timeout has passed
                            while (true) {
                                try {
                                    database.beginTransaction();
                                    break;
                                } catch (SQLiteDatabaseLockedException lockedException) {
                                    // The deadline is start plus store.d.c_3 in the clock's units:
                                    // with start 1000 and a limit of 200, attempts 50 ms apart go
                                    // on until clock.a() reads 1200 or more, and then
                                    // onLockTimeout gets the last exception.
                                    if (clock.a() >= store.d.c_3 + start) {
                                        onLockTimeout.apply(lockedException);
                                        break;
                                    }
                                    SystemClock.sleep(50L);
                                }
                            }
                            try {
                                ((c_2) scheduler).a(request, this.count + 1, false);
                                // The transaction is marked successful only when the scheduler
                                // call returns normally; endTransaction in the finally then
                                // commits it, while an exception leaves it to be rolled back.
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    } catch (i1.a_2 exception) {
                        ((c_2) scheduler).a(request, this.count + 1, false);
                    }
                } finally {
                    // This runs whether the request was sent, rescheduled or ended in an
                    // exception, so once the try is entered the caller's completion callback is
                    // not skipped.
                    runnable.run();
                }
                return;
            }
        }
    }
}
