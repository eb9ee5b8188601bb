package app.viewer;

import android.app.Application;

import app.links.LinkHandler;

public final class ViewModelHolder extends androidx.lifecycle.a_2 {
   public final LinkHandler cache = new LinkHandler();

   /**
    * Both arguments are passed to checks but never stored. The LinkHandler is the only state.
    */
   public ViewModelHolder(Application application, androidx.lifecycle.S_2 handle) {
      super();
      f3.q_2.p(application, "application");
      f3.q_2.p(handle, "handle");
   }
}
