/*
 * Turns an integer item position into a call to AlbumPhotoPicker.onRowClick on the stored
 * receiver, acting as a one-argument Kotlin function that returns Unit. invoke unboxes the Integer
 * and hands it to onItemClick, and both switch on kind, but every branch makes the same call.
 */
package app.compose;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tkmv.compose.AlbumPhotoPicker;

public final class AlbumItemClickAdapter extends Lambda<Unit> implements Function1<Integer, Unit> {

	public AlbumItemClickAdapter(int i1, Object obj) {
		super(1);
		this.kind = i1;
		this.receiver = obj;
	}

	public final void onItemClick(int i1) {
		Object obj = this.receiver;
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

	/**
	 * Unboxing the argument throws NullPointerException if a null Integer is passed; each branch
	 * returns Unit.INSTANCE.
	 */
	@Override
	public final Unit invoke(Integer obj) {
		Unit unit = Unit.INSTANCE;
		switch (this.kind) {
			case 0:
				onItemClick(obj.intValue());
				return unit;
			case 1:
				onItemClick(obj.intValue());
				return unit;
			default:
				onItemClick(obj.intValue());
				return unit;
			}
	}

	/**
	 * Chooses a switch branch in both methods; every value ends in the same onRowClick call.
	 */
	public final int kind;
	/** The AlbumPhotoPicker the clicks go to. */
	public final Object receiver;
}
