// The parts of ResultCallback.java that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import A3.t0_2;
import I.Y_2;

import app.activity.AppSettings;
import app.activity.TopicLocation;

import app.viewer.AdModules;

import android.content.Intent;

import android.view.View;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import tkmv.ui.LoginActivity;

public final class ResultCallback extends r3.k_2 implements q3.l_2 {

    public final void handleError(Throwable th) {

            case 0:
                if (th != null) {
                    ((M_2) this.target).g.d(new j_2(th));

                // This entry is removed even when th is null. The removal is keyed by the target's
                // absolute path and done while holding M_2.k.
                Object lock = M_2.k;
                M_2 owner = (M_2) this.target;
                synchronized (lock) {
                    M_2.j.remove(owner.d().getAbsolutePath());

            case 7:
                ((I3.i_2) this.target).b();

                c.d_2.q(this.target);
                throw null;

                    activity.loading = false;
                    activity.httpTask = null;
                    TopicLocation topicLocation = activity.topicLocation;
                    f3.q_2.m(topicLocation);

                    ((ListScroller) activity.viewModel.getValue()).scrollToLast();

                activity.loading = false;
                activity.httpTask = null;
                TopicLocation currentLocation = activity.topicLocation;
                f3.q_2.m(currentLocation);

                    return;

                return;

        e3.k_2 unit = e3.k_2.a;
        switch (this.caseIndex) {
            case 0:
                handleError((Throwable) obj);

            case 1:
                Map.Entry entry = (Map.Entry) obj;
                Iterable iterable = (Iterable) (Collection) this.target;
                View view = (View) entry.getValue();
                WeakHashMap viewMap = Y_2.a;
                return f3.l_2.X(iterable, I.M_2.k(view));
            case 2:
                IOException iOException = (IOException) obj;
                ((w0.i_2) this.target).k = true;

            case 3:
                // An element that is the collection itself prints a fixed label, which prevents
                // endless recursion when building the string.
                return obj == ((f3.a_2) this.target) ? "(this Collection)" : String.valueOf(obj);
            case 4:
                String str = (String) obj;
                return t0_2.l(new StringBuilder(), (String) this.target, str);
            case 5:
                v3.a_2 range = (v3.c_2) obj;
                CharSequence charSequence = (CharSequence) this.target;
                // The range end is inclusive and subSequence's end is exclusive, so 1 is added.
                // For example, a=2 and b=4 gives the 3 chars at 2, 3 and 4.
                return charSequence.subSequence(range.a, range.b + 1).toString();
            case 6:
                Throwable th = (Throwable) obj;
                Object failure;
                try {
                    // The mapped throwable is kept only if its message equals the original message
                    // or the original toString(). Otherwise the result is null.
                    Throwable mapped = (Throwable) ((q3.l_2) this.target).invoke(th);
                    failure = mapped;
                    if (!f3.q_2.f(th.getMessage(), mapped.getMessage()) && !f3.q_2.f(mapped.getMessage(), th.toString())) {
                        failure = null;
                    }
                } catch (Throwable th2) {
                    failure = X1.m0_2.o(th2);
                }
                // An e3.f_2 result, including one built from a throwing mapper, is turned into
                // null.
                if (failure instanceof e3.f_2) {
                    failure = null;
                }
                return (Throwable) failure;
            case 7:
                handleError((Throwable) obj);

                f4.a_2 koinApplication = (f4.a_2) obj;

                n.k_2 koin = koinApplication.a;
                k4.a_2 logger = (k4.a_2) koin.e;
                k4.b_2 level = k4.b_2.INFO;
                if (logger.b(level)) {
                    k4.a_2 infoLogger = (k4.a_2) koin.e;
                    infoLogger.b(level);
                }
                // The module built from app is loaded before the KoinModule and AdModules modules

                koin.g(X1.m0_2.y(F3.a_2.o(new e4.b_2(app, 0))), true, false);
                koinApplication.a(KoinModule.INSTANCE.getModule());
                koinApplication.a(AdModules.adModule);

                if (str2 == null || !y3.h_2.j0(str2, "\"id\"")) {

                }

                return unit;

                r4.a_2 request = (r4.a_2) obj;

                return unit;
            case 15:
                if ((Boolean) obj) {
                    MyContext context = MyContext.INSTANCE;
                    SharedPreferences sharedPreferences = context.getContext().getSharedPreferences("TkViewer", 0);
                    CharSequence[] choices = AppSettings.choices;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("initial_login_done", true);
                    // commit writes synchronously, so the flag is stored before the activity
                    // finishes.
                    editor.commit();
                    Intent intent = new Intent();
                    Activity loginActivity = (LoginActivity) this.target;
                    // RESULT_OK is set before finish so the caller receives it. When obj is false,
                    // nothing is done.
                    loginActivity.setResult(-1, intent);
                    loginActivity.finish();
                }
                return unit;
            default:

                return unit;
        }
    }
}
