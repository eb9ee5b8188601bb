package app.viewer;

/**
 * The ad controller as Koin knows it (AdModule registers AdBannerController under this type).
 */
public interface AdController {
}
