package app.compose;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tkmv.compose.AlbumPhotoPicker;

/**
 * Function1 that forwards an Int argument to AlbumPhotoPicker.onRowClick. Every kind value takes
 * the same path, so kind changes nothing here.
 */
public final class AlbumItemClickAdapter extends r3.i_2 implements Function1 {

	public AlbumItemClickAdapter(int i1, Object obj) {
		super(1, obj, AlbumPhotoPicker.class, "onItemClick", "onItemClick(I)V");
		this.kind = i1;
	}

	public final void onItemClick(int i1) {
		Object obj = this.b;
		switch (this.kind) {
			case 0:
				AlbumPhotoPicker.onRowClick((AlbumPhotoPicker) obj, i1);
				return;
			case 1:
				AlbumPhotoPicker.onRowClick((AlbumPhotoPicker) obj, i1);
				return;
			default:
				AlbumPhotoPicker.onRowClick((AlbumPhotoPicker) obj, i1);
				return;
			}
	}

	@Override
	public final Object invoke(Object obj) {
		Unit unit = Unit.INSTANCE;
		switch (this.kind) {
			case 0:
				// The argument must be a Number; anything else throws ClassCastException.
				onItemClick(((Number) obj).intValue());
				return unit;
			case 1:
				onItemClick(((Number) obj).intValue());
				return unit;
			default:
				onItemClick(((Number) obj).intValue());
				return unit;
			}
	}

	public final int kind;
}
