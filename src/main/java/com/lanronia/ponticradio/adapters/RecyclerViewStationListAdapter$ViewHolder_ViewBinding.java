/*
 * Finds the station name TextView for a station row's ViewHolder, failing if it is missing or not
 * a TextView; unbind clears nothing, so the holder keeps that reference.
 */
package com.lanronia.ponticradio.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanronia.ponticradio.R;

public class RecyclerViewStationListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RecyclerViewStationListAdapter$ViewHolder_ViewBinding(
      RecyclerViewStationListAdapter.ViewHolder target, View source) {
    target.text = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {}
}
