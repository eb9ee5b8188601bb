package app.viewer;

public final class AdManagerFactory extends r3.k_2 implements q3.p_2 {
    public static final AdManagerFactory factory = new AdManagerFactory(2);

    public AdManagerFactory(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object scope, Object parameters) {
        p4.a_2 scopeDsl = (p4.a_2) scope;
        m4.a_2 it = (m4.a_2) parameters;
        f3.q_2.p(scopeDsl, "$this$single");
        f3.q_2.p(it, "it");
        // The controller is bare: activity and caller stay null until someone assigns them.
        AdBannerController adBannerController = new AdBannerController();
        return adBannerController;
    }
}
