// The parts of ApiRequestBuilder.java that were library code merged into it (R8) and are served by the real
// libraries now: kept aside as they stood, out of the build (see build-excludes.txt and the README).

import C1.a3_2;
import K3.C_2;
import K3.D_2;
import K3.o_2;
import K3.v_2;
import K3.x_2;
import X1.O_2;
import X1.Q_2;
import X1.U_2;
import X1.i0_2;
import X1.q0;
import X1.r0_2;
import android.accounts.Account;

import f3.q_2;
import app.auth.HttpUploader;

import app.text.BodyTextConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

 * Five untyped slots whose meaning depends on the constructor or builder method used. Each build
 * method casts them to its own types, so slots filled for one shape cause a ClassCastException in
 * another.

    public Object requestUrl;
    public Object credentialsProvider;
    public Object topic;
    public Object headers;
    public Object body;
    public ApiRequestBuilder(int i) {
        switch (i) {
            case 3:
                this.body = D1.a_2.a;
                return;
            case 8:
                this.requestUrl = new o4.a_2(this);
                this.credentialsProvider = new f.e_2(this);
                this.topic = new a3_2(this, 18);
                this.headers = new a3_2(this, 17);
                k4.b_2 level = k4.b_2.NONE;
                k4.a_2 logger = new k4.a_2();
                logger.a = level;
                this.body = logger;
                return;
            default:
                return;

     * Only this constructor makes headers a HashMap, and addAuthorizationHeader relies on that.

    public ApiRequestBuilder(String requestUrl, HttpUploader credentialsProvider, String topic) {
        q_2.p(requestUrl, "requestUrl");
        q_2.p(credentialsProvider, "credentialsProvider");
        this.requestUrl = requestUrl;
        this.credentialsProvider = credentialsProvider;
        this.topic = topic;

        String string = ((SharedPreferences) ((HttpUploader) this.credentialsProvider).preferences)

            ((HashMap) this.headers).put("Authorization", "OAuth ".concat(string));

     * Signal and binaries are required. Missing names are collected with a leading space each, so
     * both missing gives "Missing required properties: signal binaries".

    public final O_2 buildSignalReport() {
        String concat = ((r0_2) this.headers) == null ? " signal" : "";
        if (((List) this.body) == null) {
            concat = concat.concat(" binaries");

        if (!concat.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(concat));

        return new O_2((List) this.requestUrl, (q0) this.credentialsProvider, (i0_2) this.topic, (r0_2) this.headers,
                (List) this.body);

    /**
     * Type, frames and overflowCount are required. credentialsProvider and headers may be null.
     */
    public final Q_2 buildExceptionReport() {
        String concat = ((String) this.requestUrl) == null ? " type" : "";
        if (((List) this.topic) == null) {
            concat = concat.concat(" frames");

        if (((Integer) this.body) == null) {
            concat = c.d_2.j(concat, " overflowCount");

        if (!concat.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(concat));

        return new Q_2((String) this.requestUrl, (String) this.credentialsProvider, (List) this.topic,
                (q0) this.headers, (Integer) this.body);

    /**
     * pc, symbol, offset and importance are required. topic may be null.
     */
    public final U_2 buildFrame() {
        String concat = ((Long) this.requestUrl) == null ? " pc" : "";
        if (((String) this.credentialsProvider) == null) {
            concat = concat.concat(" symbol");

        if (((Long) this.headers) == null) {
            concat = c.d_2.j(concat, " offset");

        if (((Integer) this.body) == null) {
            concat = c.d_2.j(concat, " importance");

        if (!concat.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(concat));
        }
        return new U_2((Long) this.requestUrl, (String) this.credentialsProvider, (String) this.topic,
                (Long) this.headers, (Integer) this.body);
    }
    public final q1.f_2 buildAccountSettings() {
        return new q1.f_2((Account) this.requestUrl, (o.g_2) this.credentialsProvider, (String) this.topic,
                (String) this.headers, (D1.a_2) this.body);
    }
    /**
     * Runs every pending eager factory once, then logs the elapsed time. For example, 2,500,000 ns
     * is reported as 2.5 ms.
     */
    public final void createEagerInstances() {
        ((k4.a_2) this.body).a("Create eager instances ...");
        long nanoTime = System.nanoTime();
        f.e_2 instanceRegistry = (f.e_2) this.credentialsProvider;
        Collection values = ((HashMap) instanceRegistry.d).values();
        q_2.o(values, "<get-values>(...)");
        j4.a_2[] factories = (j4.a_2[]) values.toArray(new j4.a_2[0]);
        Object[] elements = Arrays.copyOf(factories, factories.length);
        q_2.p(elements, "elements");
        // An empty registry gives a fresh empty list, so the loop does nothing.
        ArrayList list = elements.length == 0 ? new ArrayList() : new ArrayList(new f3.f_2(elements, true));
        ((HashMap) instanceRegistry.d).clear();
        ApiRequestBuilder owner = (ApiRequestBuilder) instanceRegistry.b;
        f.e_2 context = new f.e_2((k4.a_2) owner.body, ((o4.a_2) owner.requestUrl).b);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            j4.a_2 factory = (j4.a_2) it.next();
            factory.getClass();
            R.b_2 task = new R.b_2(factory, 2, context);
            // Each factory runs while holding its own lock.
            synchronized (factory) {
                task.invoke();
            }
            // A factory that leaves b null stops the whole run. Factories later in the list are
            // not created, and they are already gone from the registry.
            if (factory.b == null) {
                throw new IllegalStateException("Single instance created couldn't return value".toString());
            }
        }
        double doubleValue = Double.valueOf((System.nanoTime() - nanoTime) / 1000000.0d).doubleValue();
        ((k4.a_2) this.body).a("Created eager instances in " + doubleValue + " ms");
    }
    /**
     * A mapping that already exists throws i4.b_2 unless override is true. With override, a
     * warning is logged and the new factory replaces the old one.
     */
    public final void loadModules(List list, boolean override, boolean createEagerInstances) {

            // The LinkedHashSet keeps module order and registers a module listed twice only once.
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            F3.a_2.j(list, linkedHashSet);
            f.e_2 instanceRegistry = (f.e_2) this.credentialsProvider;
            instanceRegistry.getClass();
            Iterator it = linkedHashSet.iterator();
            while (it.hasNext()) {
                l4.a_2 module = (l4.a_2) it.next();
                Iterator it2 = module.d.entrySet().iterator();
                while (it2.hasNext()) {
                    Map.Entry entry = (Map.Entry) it2.next();
                    String str = (String) entry.getKey();
                    j4.a_2 factory = (j4.a_2) entry.getValue();
                    q_2.p(str, "mapping");
                    q_2.p(factory, "factory");
                    if (((Map) instanceRegistry.c_3).containsKey(str)) {
                        if (!override) {
                            throw new i4.b_2("Already existing definition for " + factory.a + " at " + str, 0);
                        }
                        k4.a_2 logger = (k4.a_2) ((ApiRequestBuilder) instanceRegistry.b).body;
                        String msg = "(+) override index '" + str + "' -> '" + factory.a + '\'';
                        logger.getClass();
                        q_2.p(msg, "msg");
                        logger.b(k4.b_2.WARNING);
                    }
                    ((k4.a_2) ((ApiRequestBuilder) instanceRegistry.b).body).a("(+) index '" + str + "' -> '" + factory.a + '\'');
                    ((Map) instanceRegistry.c_3).put(str, factory);
                }
                // Eager factories are keyed by the hash code of factory.a, so a later one with an
                // equal hash replaces an earlier one.
                Iterator it3 = module.c.iterator();
                while (it3.hasNext()) {
                    j4.a_2 factory2 = (j4.a_2) it3.next();
                    ((HashMap) instanceRegistry.d).put(factory2.a.hashCode(), factory2);
                }
            }
            // Scope entries are added only after every module's definitions are registered.
            o4.a_2 rootScope = (o4.a_2) this.requestUrl;
            rootScope.getClass();
            Iterator it4 = linkedHashSet.iterator();
            while (it4.hasNext()) {
                rootScope.a.addAll(((l4.a_2) it4.next()).e);
            }
            // Eager creation waits until all modules are registered, so factories can resolve each
            // other.
            if (createEagerInstances) {
                createEagerInstances();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    /**

     */

        List list;

        q_2.p(valueOf, "boundary");

        W3.j_2 boundary = T3.i_2.g(valueOf);
        list = new ArrayList();
        v_2 type = x_2.k;
        q_2.p(type, "type");
        if (!q_2.f(type.b, "multipart")) {
            throw new IllegalArgumentException(("multipart != " + type).toString());
        }

            q_2.o(value, "<get-value>(...)");

            boolean isEucJp = q_2.f(encoding, "EUC_JP");

                q_2.o(value, "convertUTF8UnicodeEntity(...)");
            }
            try {

                }
                Object key = param.getKey();
                q_2.o(key, "<get-key>(...)");
                String name = (String) key;

                q_2.o(forName, "forName(...)");

                q_2.o(bytes, "getBytes(...)");

                int length = bytes.length;
                L3.b_2.c(bytes.length, 0, length);
                list.add(f3.g_2.g(name, null, new D_2(null, bytes, length, 0)));

            }
        }

            v_2 contentType = f3.g_2.q(fileWithContentType.contentType);
            C_2 fileBody = new C_2(file, contentType);
            q_2.p(key, "name");

            list.add(f3.g_2.g(key, name, fileBody));
        }
        // Throws when both maps are empty.
        if (!(!list.isEmpty())) {
            throw new IllegalStateException("Multipart body must have at least one part.".toString());
        }
        this.body = new x_2(boundary, type, L3.b_2.w(list));
    }

        q_2.p(text, "postText");
        q_2.p(type, "contentType");
        this.body = f3.g_2.f(text, f3.g_2.q(type));
    }
    /**

     */

        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();

            Object value = entry.getValue();
            q_2.o(value, "<get-value>(...)");
            String sourceStr = (String) value;
            if (q_2.f("UTF-8", "EUC_JP")) {

                q_2.o(sourceStr, "convertUTF8UnicodeEntity(...)");
            }
            Object key = entry.getKey();
            q_2.o(key, "<get-key>(...)");
            String name = (String) key;
            arrayList.add(f3.g_2.c(name, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, charset, 91));
            arrayList2.add(f3.g_2.c(sourceStr, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, charset, 91));
        }
        this.body = new o_2(arrayList, arrayList2);
    }

    }
    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
