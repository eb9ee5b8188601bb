package app.viewer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SavedStateHandle;

import app.links.LinkHandler;

public final class ViewModelHolder extends AndroidViewModel {
   public final LinkHandler cache = new LinkHandler();

   /**
    * The handle is required by the factory but never stored. The LinkHandler is the only state.
    */
   public ViewModelHolder(@NonNull Application application, @NonNull SavedStateHandle handle) {
      super(application);
   }
}
