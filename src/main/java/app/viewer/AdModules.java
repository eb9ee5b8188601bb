package app.viewer;

public abstract class AdModules {

    /**
     * Built once when this class is initialized, from the shared AdModule instance.
     */
    public static final l4.a_2 adModule = F3.a_2.o(AdModule.module);
}
