package app.viewer;

public final class AdModule extends r3.k_2 implements q3.l_2 {

    public static final AdModule module = new AdModule(1);

    public AdModule(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object receiver) {
        l4.a_2 moduleBuilder = (l4.a_2) receiver;
        f3.q_2.p(moduleBuilder, "$this$module");
        AdManagerFactory adManagerFactory = AdManagerFactory.factory;
        h4.c_2 definitionKind = h4.c_2.Singleton;
        r3.e_2 orCreateKotlinClass = r3.u_2.a(AdController.class);
        n4.b_2 qualifierHolder = o4.a_2.c;
        // The factory is registered under the AdController interface, not the concrete class, with
        // Singleton kind.
        h4.b_2 singleInstanceDefinition = new h4.b_2(qualifierHolder, orCreateKotlinClass, adManagerFactory);
        j4.a_2 singleInstanceFactory = new j4.a_2(singleInstanceDefinition);
        moduleBuilder.a(singleInstanceFactory);
        if (moduleBuilder.a) {
            moduleBuilder.c.add(singleInstanceFactory);
        }
        return e3.k_2.a;
    }
}
