/*
 * Attaches Android touch, focus and list-selection listeners that either swap a view's background
 * drawable between a normal and a highlighted look or toggle its pressed and selected states.
 * Drawables are looked up by name at runtime with getIdentifier, and the shape chosen depends on
 * where a row sits in its list: alone, first, last or in between. The list-level methods put an
 * item-selected or focus listener on a ListView or ExpandableListView, work out the row's position
 * and the item count of its list or group, then pass the row's inner view to
 * enableHighlightForList(View, int, int). The inverse variants also drive a SimpleListAdapter or
 * SimpleExpandableListAdapter through resetLastFinger, inverseColorView and setLastFinger, always
 * calling reset before recording a new view. The class keeps no fields; all state lives in the
 * views, their listeners and the adapters.
 */
package com.zaldenex.app.assoc.widgets;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldenex.app.assoc.activities.adapters.SimpleExpandableListAdapter;
import com.zaldenex.app.assoc.activities.adapters.SimpleListAdapter;

/**
 * 
 * This class is used to attach view highlight listeners on views.
 *
 */
public class ViewHighlightController {
	/**
	 * Treats the view as the only item of a one-item list, so the fully rounded white_border and
	 * orange_border pair is used.
	 */
	public static void enableHighlight(final View view) {
		enableHighlight(view, 0, 1);
	}
	
	/**
	 * Picks a background by position and installs a touch listener that toggles the view's
	 * selected state rather than swapping drawables, so the highlight only shows if the named
	 * drawable changes with the selected state. A View holds one touch listener, so each call
	 * replaces the previous one.
	 */
	public static void enableHighlightForList(final View view, final int position, final int size) {
		if (view != null) {
			final Context context = view.getContext();
			int backgroundRes = 0;
			
			// A size of 1 wins over the position. For size 3, position 0 gets the top shape,
			// position 2 the bottom shape and position 1 the middle one; a negative or
			// out-of-range position with size above 1 also falls through to middle.
			if (size == 1) {
				// SET NORMAL BACKGROUND DRAWABLE. TO COMPLETELY ROUND THE VIEW.
				int drawableResourceId = context.getResources().getIdentifier("rounded_corner", "drawable", context.getPackageName());
				// getIdentifier returns 0 when no drawable has that name, so backgroundRes stays 0
				// and setBackgroundResource(0) below removes the background instead of failing.
				if (drawableResourceId > 0) backgroundRes = drawableResourceId;
			} else {
				if (position == 0) {
					// SET NORMAL BACKGROUND DRAWABLE. TO ROUND THE TOP CORNER OF THE FIRST ITEM.
					int drawableResourceId = context.getResources().getIdentifier("rounded_corner_top", "drawable", context.getPackageName());
					if (drawableResourceId > 0) backgroundRes = drawableResourceId;
				} else if (position == (size - 1)) {
					// SET NORMAL BACKGROUND DRAWABLE. TO ROUND THE BOTTOM CORNER OF THE LAST ITEM.
					int drawableResourceId = context.getResources().getIdentifier("rounded_corner_bottom", "drawable", context.getPackageName());
					if (drawableResourceId > 0) backgroundRes = drawableResourceId;
				} else {
					// SET NORMAL BACKGROUND DRAWABLE. DEFAULT RECTANGULAR/SQUARE BACKGROUND DRAWABLE.
					int drawableResourceId = context.getResources().getIdentifier("rounded_corner_middle", "drawable", context.getPackageName());
					if (drawableResourceId > 0) backgroundRes = drawableResourceId;
				}
			}
			
			final int NORMAL_RESOURCE = backgroundRes;
			
			
			// SET NORMAL BACKGROUND DRAWABLE
			view.setBackgroundResource(NORMAL_RESOURCE);			
			
			// ACTION_DOWN and ACTION_MOVE mark the view selected; any other action, such as
			// ACTION_UP or ACTION_CANCEL, clears the mark.
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// SET HIGHLIGHT BACKGROUND DRAWABLE
					if (event.getAction() == MotionEvent.ACTION_DOWN || 
						MotionEvent.ACTION_MOVE == event.getAction()) {

						// SET HIGHLIGHT BACKGROUND DRAWABLE
						view.setSelected(true);
					} else {
			        	// SET NORMAL BACKGROUND DRAWABLE
						view.setSelected(false);
					}
					// Returning false leaves the event unconsumed, so the view's own touch and
					// click handling still runs after the highlight change.
					return false;
				}
			});
		}
	}
	
	/**
	 * Same position rules as the list variant, but with a white normal and orange highlight pair
	 * that the touch and focus listeners swap in directly. Example: position 2 of size 3 shows
	 * white_border_bottom normally and orange_border_bottom while pressed or focused.
	 */
	public static void enableHighlight(final View view, final int position, final int size) {
		if (view != null) {
			final Context context = view.getContext();
			int backgroundRes = 0;
			int highlightResource = 0;
			
			if (size == 1) {
				// SET NORMAL BACKGROUND DRAWABLE. TO COMPLETELY ROUND THE VIEW.
				int drawableResourceId = context.getResources().getIdentifier("white_border", "drawable", context.getPackageName());
				if (drawableResourceId > 0) backgroundRes = drawableResourceId;
				
				// SET HIGHLIGHT BACKGROUND DRAWABLE. TO COMPLETELY ROUND THE VIEW.
				int highlightDrawbaleResourceId = context.getResources().getIdentifier("orange_border", "drawable", context.getPackageName());
				if (highlightDrawbaleResourceId > 0) highlightResource = highlightDrawbaleResourceId;
			} else {
				if (position == 0) {
					// SET NORMAL BACKGROUND DRAWABLE. TO ROUND THE TOP CORNER OF THE FIRST ITEM.
					int drawableResourceId = context.getResources().getIdentifier("white_border_top", "drawable", context.getPackageName());
					if (drawableResourceId > 0) backgroundRes = drawableResourceId;
					
					// SET HIGHLIGHT BACKGROUND DRAWABLE. TO ROUND THE TOP CORNER OF THE FIRST ITEM.
					int highlightDrawbaleResourceId = context.getResources().getIdentifier("orange_border_top", "drawable", context.getPackageName());
					if (highlightDrawbaleResourceId > 0) highlightResource = highlightDrawbaleResourceId;
				} else if (position == (size - 1)) {
					// SET NORMAL BACKGROUND DRAWABLE. TO ROUND THE BOTTOM CORNER OF THE LAST ITEM.
					int drawableResourceId = context.getResources().getIdentifier("white_border_bottom", "drawable", context.getPackageName());
					if (drawableResourceId > 0) backgroundRes = drawableResourceId;
					
					// SET HIGHLIGHT BACKGROUND DRAWABLE. TO ROUND THE BOTTOM CORNER OF THE LAST ITEM.
					int highlightDrawbaleResourceId = context.getResources().getIdentifier("orange_border_bottom", "drawable", context.getPackageName());
					if (highlightDrawbaleResourceId > 0) highlightResource = highlightDrawbaleResourceId;
				} else {
					// SET NORMAL BACKGROUND DRAWABLE. DEFAULT RECTANGULAR/SQUARE BACKGROUND DRAWABLE.
					int drawableResourceId = context.getResources().getIdentifier("white_border_middle", "drawable", context.getPackageName());
					if (drawableResourceId > 0) backgroundRes = drawableResourceId;
					
					// SET HIGHLIGHT BACKGROUND DRAWABLE. DEFAULT RECTANGULAR/SQUARE BACKGROUND DRAWABLE.
					int highlightDrawbaleResourceId = context.getResources().getIdentifier("orange_border_middle", "drawable", context.getPackageName());
					if (highlightDrawbaleResourceId > 0) highlightResource = highlightDrawbaleResourceId;
				}
			}
			
			// backgroundRes and highlightResource are reassigned above and so cannot be captured
			// by the anonymous listeners; these final copies can.
			final int NORMAL_RESOURCE = backgroundRes;
			final int HIGHLIGHT_RESOURCE = highlightResource;
			
			// SET NORMAL BACKGROUND DRAWABLE
			view.setBackgroundResource(NORMAL_RESOURCE);			
			
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// SET HIGHLIGHT BACKGROUND DRAWABLE
					if (event.getAction() == MotionEvent.ACTION_DOWN || 
						MotionEvent.ACTION_MOVE == event.getAction()) {
						// If the orange lookup found nothing, HIGHLIGHT_RESOURCE is 0 and pressing
						// removes the background rather than highlighting it.
						view.setBackgroundResource(HIGHLIGHT_RESOURCE);
					} else {
			        	// SET NORMAL BACKGROUND DRAWABLE
						view.setBackgroundResource(NORMAL_RESOURCE);						
					}					
					return false;
				}
			});

			
			// The view must be focusable for focus navigation to reach it, otherwise the focus
			// listener below never fires.
			view.setFocusable(true);
			// Replaces any focus-change listener already on the view; gaining focus shows the
			// highlight drawable and losing it restores the normal one.
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						view.setBackgroundResource(HIGHLIGHT_RESOURCE);
					} else {
						view.setBackgroundResource(NORMAL_RESOURCE);
					}					
				}
			});
		}
	}
	
	
	/**
	 * Fixed middle shape regardless of position: black_border_middle normally and
	 * orange_border_middle while pressed or focused.
	 */
	public static void enableHighlightWithSquareBackgroundDrawable(final View view) {
		if (view != null) {
			final Context context = view.getContext();
			int backgroundRes = 0;
			int highlightResource = 0;
			
			// SET NORMAL BACKGROUND DRAWABLE. DEFAULT RECTANGULAR/SQUARE BACKGROUND DRAWABLE.
			int drawableResourceId = context.getResources().getIdentifier("black_border_middle", "drawable", context.getPackageName());
			if (drawableResourceId > 0) backgroundRes = drawableResourceId;
			
			// SET HIGHLIGHT BACKGROUND DRAWABLE. DEFAULT RECTANGULAR/SQUARE BACKGROUND DRAWABLE.
			int highlightDrawbaleResourceId = context.getResources().getIdentifier("orange_border_middle", "drawable", context.getPackageName());
			if (highlightDrawbaleResourceId > 0) highlightResource = highlightDrawbaleResourceId;
			
			final int NORMAL_RESOURCE = backgroundRes;
			final int HIGHLIGHT_RESOURCE = highlightResource;
			
			// SET NORMAL BACKGROUND DRAWABLE
			view.setBackgroundResource(NORMAL_RESOURCE);			
			
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// SET HIGHLIGHT BACKGROUND DRAWABLE
					if (event.getAction() == MotionEvent.ACTION_DOWN || 
						MotionEvent.ACTION_MOVE == event.getAction()) {
						view.setBackgroundResource(HIGHLIGHT_RESOURCE);
					} else {
			        	// SET NORMAL BACKGROUND DRAWABLE
						view.setBackgroundResource(NORMAL_RESOURCE);						
					}					
					return false;
				}
			});

			
			view.setFocusable(true);
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						view.setBackgroundResource(HIGHLIGHT_RESOURCE);
					} else {
						view.setBackgroundResource(NORMAL_RESOURCE);
					}
				}
			});
		}
	}
	
	/**
	 * Same as the black variant except the normal drawable is white_border_middle.
	 */
	public static void enableHighlightWithCompletedSquareBackgroundDrawable(final View view) {
		if (view != null) {
			final Context context = view.getContext();
			int backgroundRes = 0;
			int highlightResource = 0;
			
			// SET NORMAL BACKGROUND DRAWABLE. DEFAULT RECTANGULAR/SQUARE BACKGROUND DRAWABLE.
			int drawableResourceId = context.getResources().getIdentifier("white_border_middle", "drawable", context.getPackageName());
			if (drawableResourceId > 0) backgroundRes = drawableResourceId;
			
			// SET HIGHLIGHT BACKGROUND DRAWABLE. DEFAULT RECTANGULAR/SQUARE BACKGROUND DRAWABLE.
			int highlightDrawbaleResourceId = context.getResources().getIdentifier("orange_border_middle", "drawable", context.getPackageName());
			if (highlightDrawbaleResourceId > 0) highlightResource = highlightDrawbaleResourceId;
			
			final int NORMAL_RESOURCE = backgroundRes;
			final int HIGHLIGHT_RESOURCE = highlightResource;
			
			// SET NORMAL BACKGROUND DRAWABLE
			view.setBackgroundResource(NORMAL_RESOURCE);			
			
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// SET HIGHLIGHT BACKGROUND DRAWABLE
					if (event.getAction() == MotionEvent.ACTION_DOWN || 
						MotionEvent.ACTION_MOVE == event.getAction()) {
						view.setBackgroundResource(HIGHLIGHT_RESOURCE);
					} else {
			        	// SET NORMAL BACKGROUND DRAWABLE
						view.setBackgroundResource(NORMAL_RESOURCE);						
					}					
					return false;
				}
			});

			
			view.setFocusable(true);
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						view.setBackgroundResource(HIGHLIGHT_RESOURCE);
					} else {
						view.setBackgroundResource(NORMAL_RESOURCE);
					}
				}
			});
		}
	}
	
	/**
	 * The listener receives a flat position counting group and child rows together;
	 * getExpandableListPosition turns it into a packed value from which the child and group
	 * indices are unpacked.
	 */
	public static void enableHighlightForExpandableList(final ExpandableListView expandableListView, final int childViewId) {
		expandableListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				final long pos = expandableListView.getExpandableListPosition(position);
				
				// Based on the position, get the Index of the Child
				final int index = ExpandableListView.getPackedPositionChild(pos);
				final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
				
				// The size is the child count of that one group, so first and last shapes are
				// relative to the group. Example: the third child of a four-child group gives
				// index 2 and size 4, hence the middle shape.
				final int sizeOfGroup = expandableListView.getExpandableListAdapter().getChildrenCount(groupPosition);
				
				// A group header row unpacks to child index -1, so only child rows are
				// highlighted.
				if (index >= 0) {
					View childView = view.findViewById(childViewId);
	    			enableHighlightForList(childView, index, sizeOfGroup);
	    			childView.setPressed(true);
				}
			}
			@Override public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	
	/**
	 * Decorates the inner view with viewId inside the selected row, sizing against the adapter's
	 * item count.
	 */
	public static void enableHighlightForList(final ListView listView, final int viewId) {
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// With no adapter attached, selection changes are ignored.
				if (listView.getAdapter() != null) {
					final int index = position;
					final int sizeOfGroup = listView.getAdapter().getCount();
					
					if (index >= 0 && view != null) {
						// Based on the position, get the Index of the Child
						View childView = view.findViewById(viewId);
						// enableHighlightForList returns at once for a null view, so calling it
						// before the null check below is harmless.
						enableHighlightForList(childView, index, sizeOfGroup);
						if (childView != null) {
							childView.setPressed(true);
						}
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
	
	/**
	 * getChildAt counts from the first visible row, while position is an adapter position, so the
	 * first visible position is subtracted before the lookup. With rows 5 to 9 on screen,
	 * selecting position 7 gives getChildAt(2).
	 */
	public static void enableHighlightForList(final ListView listView) {
		// Here the whole row view is decorated, fetched from the list's children rather than from
		// the view argument, and sized with the list's own getCount.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				if (view != null) {
					final int index = position;
					final int sizeOfGroup = listView.getCount();
					
					if (index >= 0) {
						// Based on the position, get the Index of the Child
						View childView = listView.getChildAt(index - listView.getFirstVisiblePosition());
						enableHighlightForList(childView, index, sizeOfGroup);
						// getChildAt returns null when the position is past the visible children
						if (childView != null) {
							childView.setPressed(true);
						}
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}
	
	/**
	 * Works on focus of the list itself. On gaining focus it picks the selected item, else the
	 * last visible row, else the first visible one, else 0, and marks that row's inner view
	 * pressed and selected. On losing focus it clears those states on the selected row or, with
	 * none, the last visible one. Example: no selection and rows 10 to 15 on screen gives position
	 * 15 and getChildAt(5).
	 */
	public static void enableFocusHighlightForList(final ListView listView, final int viewId) {
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (listView.getAdapter() != null) {
						final int sizeOfGroup = listView.getAdapter().getCount();
						
						if (sizeOfGroup >= 0) {
							int position = 0;
							if (listView.getSelectedItemPosition() >= 0) {
								position = listView.getSelectedItemPosition();
					        } else {
					        	if (listView.getLastVisiblePosition() > -1) {
					        		position = listView.getLastVisiblePosition();
					        	} else if (listView.getFirstVisiblePosition() > -1) {
					        		position = listView.getFirstVisiblePosition();
					        	}
					        }
							
							// Based on the position, get the Index of the Child
							View childView = listView.getChildAt(position - listView.getFirstVisiblePosition());
							// getChildAt returns null when the chosen row is not on screen, in
							// which case nothing is changed.
							if (childView != null) {
								View borderView = childView.findViewById(viewId);
								if (borderView != null) {
									// Re-running enableHighlightForList reapplies the background
									// for the row's position and replaces its touch listener
									// before the states are set.
									enableHighlightForList(borderView, position, sizeOfGroup);
									borderView.setPressed(true);
									borderView.setSelected(true);
								}
							}
						}
					}
				} else {
					// Based on the position, get the Index of the Child
					if (listView.getAdapter() != null) {
						int position = 0;
						if (listView.getSelectedItemPosition() >= 0) {
							position = listView.getSelectedItemPosition();
						}
						// On focus loss the last visible position is used only when no item is
						// selected.
						if (listView.getSelectedItemPosition() < 0 && listView.getLastVisiblePosition() > -1) {
		        			position = listView.getLastVisiblePosition();
		        		}
						final int sizeOfGroup = listView.getAdapter().getCount();
						
						View childView = listView.getChildAt(position - listView.getFirstVisiblePosition());
						if (childView != null) {
							View borderView = childView.findViewById(viewId);
							if (borderView != null) {
								// On focus loss the background is reapplied the same way before
								// pressed and selected are cleared.
								enableHighlightForList(borderView, position, sizeOfGroup);
								borderView.setPressed(false);
								borderView.setSelected(false);
							}
						}
					}
				}
			}
			
		});
	}
	
	/**
	 * Combines item selection and list focus with adapter inversion. On selection the adapter is
	 * reset, the row's inner view is highlighted and pressed, then inverted and recorded with
	 * setLastFinger; onNothingSelected resets and records null.
	 */
	public static void enableSelectedInverseHighlightForList(final ListView listView, final int viewId) {
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				ListAdapter tempListAdapter = listView.getAdapter();
				if (tempListAdapter != null) {
					int index = position;
					int sizeOfGroup = tempListAdapter.getCount();
					if (index >= 0 && view != null) {
						// Reset comes before inverseColorView and setLastFinger for the new view,
						// the order every inverse handler here follows.
						if (tempListAdapter != null && tempListAdapter instanceof SimpleListAdapter) {
							SimpleListAdapter simpleadapter = (SimpleListAdapter) tempListAdapter;
							simpleadapter.resetLastFinger();
						}
						
						// Based on the position, get the Index of the Child
						View childView = view.findViewById(viewId);
						
						enableHighlightForList(childView, index, sizeOfGroup);
						
						if (childView != null) {
							childView.setPressed(true);
							if (tempListAdapter != null && tempListAdapter instanceof SimpleListAdapter) {
								SimpleListAdapter simpleadapter = (SimpleListAdapter) tempListAdapter;
								simpleadapter.inverseColorView(childView);
								simpleadapter.setLastFinger(childView);
							}
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				if (listView.getAdapter() != null && listView.getAdapter() instanceof SimpleListAdapter) {
					SimpleListAdapter simpleadapter = (SimpleListAdapter) listView.getAdapter();
					simpleadapter.resetLastFinger();
					// Recording null after the reset leaves the adapter with no current view.
					simpleadapter.setLastFinger(null);
				}
			}
		});
		
		
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Focus gain picks the row the same way as enableFocusHighlightForList, then
				// inverts and records its inner view; unlike the selection handler, no reset is
				// called first on this path.
				if (hasFocus) {
					if (listView.getAdapter() != null) {
						ListAdapter tempListAdapter = listView.getAdapter();
						
						final int sizeOfGroup = listView.getAdapter().getCount();
						
						if (sizeOfGroup >= 0) {
							int position = 0;
							if (listView.getSelectedItemPosition() >= 0) {
								position = listView.getSelectedItemPosition();
					        } else {
					        	if (listView.getLastVisiblePosition() > -1) {
					        		position = listView.getLastVisiblePosition();
					        	} else if (listView.getFirstVisiblePosition() > -1) {
					        		position = listView.getFirstVisiblePosition();
					        	}
					        }
							
							
							// Based on the position, get the Index of the Child
							View childView = listView.getChildAt(position - listView.getFirstVisiblePosition());
							
							if (childView != null) {
								View borderView = childView.findViewById(viewId);
								if (borderView != null) {
									enableHighlightForList(borderView, position, sizeOfGroup);
									borderView.setPressed(true);
									borderView.setSelected(true);
									
									if (tempListAdapter instanceof SimpleListAdapter) {
										SimpleListAdapter simpleadapter = (SimpleListAdapter) tempListAdapter;
										simpleadapter.inverseColorView(borderView);
										simpleadapter.setLastFinger(borderView);
									}
								}
							}
						}
					}
				} else {
					// Based on the position, get the Index of the Child
					if (listView.getAdapter() != null) {
						ListAdapter tempListAdapter = listView.getAdapter();
						int position = 0;
						if (listView.getSelectedItemPosition() >= 0) {
							position = listView.getSelectedItemPosition();
						}
						// On focus loss the last visible position is used only when no item is
						// selected.
						if (listView.getSelectedItemPosition() < 0 && listView.getLastVisiblePosition() > -1) {
		        			position = listView.getLastVisiblePosition();
		        		}
						final int sizeOfGroup = listView.getAdapter().getCount();
						View childView = listView.getChildAt(position - listView.getFirstVisiblePosition());
						
						if (childView != null) {
							View borderView = childView.findViewById(viewId);
							if (borderView != null) {
								enableHighlightForList(borderView, position, sizeOfGroup);
								borderView.setPressed(false);
								borderView.setSelected(false);
								// On focus loss only resetLastFinger is called; the recorded view
								// is not set to null here, unlike onNothingSelected.
								if (tempListAdapter instanceof SimpleListAdapter) {
									SimpleListAdapter simpleadapter = (SimpleListAdapter) listView.getAdapter();
									simpleadapter.resetLastFinger();
								}
							}
						}
					}
				}
			}
			
		});
	}
	/**
	 * Focus-only inverse variant. On gain it chooses a row as above, resets the adapter, marks the
	 * inner view pressed, then inverts and records it; on loss it clears the pressed state, resets
	 * and records null. It never touches the selected state.
	 */
	public static void enableFocusInverseHighlightForList(final ListView listView, final int viewId) {
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					if (listView.getAdapter() != null) {
						ListAdapter tempListAdapter = listView.getAdapter();
						
						final int sizeOfGroup = listView.getAdapter().getCount();
						
						if (sizeOfGroup >= 0) {
							int position = 0;
							if (listView.getSelectedItemPosition() >= 0) {
								position = listView.getSelectedItemPosition();
					        } else {
					        	if (listView.getLastVisiblePosition() > -1) {
					        		position = listView.getLastVisiblePosition();
					        	} else if (listView.getFirstVisiblePosition() > -1) {
					        		position = listView.getFirstVisiblePosition();
					        	}
					        }
							
							// Based on the position, get the Index of the Child
							View childView = listView.getChildAt(position - listView.getFirstVisiblePosition());
							if (childView != null) {
								// The reset happens once the row is found on screen, before
								// looking up the inner view, so it runs even when viewId is not
								// present in that row.
								if (tempListAdapter != null && tempListAdapter instanceof SimpleListAdapter) {
									SimpleListAdapter simpleadapter = (SimpleListAdapter) tempListAdapter;
									simpleadapter.resetLastFinger();
								}
								
								View borderView = childView.findViewById(viewId);
								if (borderView != null) {
									enableHighlightForList(borderView, position, sizeOfGroup);
									borderView.setPressed(true);
									
									
									if (tempListAdapter instanceof SimpleListAdapter) {
										SimpleListAdapter simpleadapter = (SimpleListAdapter) tempListAdapter;
										simpleadapter.inverseColorView(borderView);
										simpleadapter.setLastFinger(borderView);
									}
								}
							}
						}
					}
				} else {
					// Based on the position, get the Index of the Child
					if (listView.getAdapter() != null) {
						ListAdapter tempListAdapter = listView.getAdapter();
						int position = 0;
						if (listView.getSelectedItemPosition() >= 0) {
							position = listView.getSelectedItemPosition();
						}
						if (listView.getLastVisiblePosition() > -1) {
		        			position = listView.getLastVisiblePosition();
		        		}
						final int sizeOfGroup = listView.getAdapter().getCount();
						View childView = listView.getChildAt(position);
						
						if (childView != null) {
							View borderView = childView.findViewById(viewId);
							if (borderView != null) {
								enableHighlightForList(borderView, position, sizeOfGroup);
								borderView.setPressed(false);
								
								if (tempListAdapter instanceof SimpleListAdapter) {
									SimpleListAdapter simpleadapter = (SimpleListAdapter) listView.getAdapter();
									simpleadapter.resetLastFinger();
									simpleadapter.setLastFinger(null);
								}
							}
						}
					}
				}
			}
			
		});
	}
	
	/**
	 * Selection-only inverse variant for a ListView, identical to the selection half of
	 * enableSelectedInverseHighlightForList but with no focus listener.
	 */
	public static void enableInverseHighlightForList(final ListView listView, final int viewId) {
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				ListAdapter tempListAdapter = listView.getAdapter();
				if (tempListAdapter != null) {
					int index = position;
					int sizeOfGroup = tempListAdapter.getCount();
					if (index >= 0 && view != null) {
						if (tempListAdapter != null && tempListAdapter instanceof SimpleListAdapter) {
							SimpleListAdapter simpleadapter = (SimpleListAdapter) tempListAdapter;
							simpleadapter.resetLastFinger();
						}
						
						// Based on the position, get the Index of the Child
						View childView = view.findViewById(viewId);
						
						enableHighlightForList(childView, index, sizeOfGroup);
						
						if (childView != null) {
							childView.setPressed(true);
							if (tempListAdapter != null && tempListAdapter instanceof SimpleListAdapter) {
								SimpleListAdapter simpleadapter = (SimpleListAdapter) tempListAdapter;
								simpleadapter.inverseColorView(childView);
								simpleadapter.setLastFinger(childView);
							}
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				if (listView.getAdapter() != null && listView.getAdapter() instanceof SimpleListAdapter) {
					SimpleListAdapter simpleadapter = (SimpleListAdapter) listView.getAdapter();
					simpleadapter.resetLastFinger();
					simpleadapter.setLastFinger(null);
				}
			}
		});
	}
	
	/**
	 * Expandable-list inverse variant. The adapter cast sits in a try, so an adapter of another
	 * type is logged and simpleadapter stays null, leaving just the highlight and pressed state.
	 */
	public static void enableInverseFocusHighlightForExpandableList(final ExpandableListView expandableListView, final int viewId) {
		expandableListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position,	long id) {
				final long pos = expandableListView.getExpandableListPosition(position);
				
				// Based on the position, get the Index of the Child
				final int index = ExpandableListView.getPackedPositionChild(pos);
				final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
				
				// The size is the child count of the selected row's group, so the shape is chosen
				// relative to that group.
				final int sizeOfGroup = expandableListView.getExpandableListAdapter().getChildrenCount(groupPosition);
				
				SimpleExpandableListAdapter simpleadapter = null;
				
				try {
					simpleadapter = (SimpleExpandableListAdapter) expandableListView.getExpandableListAdapter();
				} catch (Exception e) {
					Log.e("ERROR", "Got following exception in enableInverseFocusHighlightForExpandableList");
					e.printStackTrace();
				}
				
				if (index >= 0) {
					View childView = view.findViewById(viewId);
	    			if (simpleadapter != null) {
	    				simpleadapter.resetLastFinger();
	    			}
	    			
	    			
					// The tag is read from the selected row view, not from the inner child view,
					// and is passed with the child to inverseColorView and setLastFinger.
					Object infoObject = view.getTag();
					
	    			enableHighlightForList(childView, index, sizeOfGroup);
	    			childView.setPressed(true);
	    			
	    			if (simpleadapter != null) {
	    				simpleadapter.inverseColorView(childView, infoObject);
	    				simpleadapter.setLastFinger(childView, infoObject);
	    			}
				} else {
					// Selecting a group header (child index -1) draws no highlight but resets the
					// adapter and clears its recorded view and tag.
					if (simpleadapter != null) {
						simpleadapter.resetLastFinger();
						simpleadapter.setLastFinger(null, null);
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				SimpleExpandableListAdapter simpleadapter = null;
				
				try {
					// Cast and adapter calls share one try here, so an exception thrown by
					// resetLastFinger or setLastFinger is also logged and swallowed.
					simpleadapter = (SimpleExpandableListAdapter) expandableListView.getExpandableListAdapter();
					if (simpleadapter != null) {
						simpleadapter.resetLastFinger();
						simpleadapter.setLastFinger(null, null);
					}
				} catch (Exception e) {
					Log.e("ERROR", "Got following exception in enableInverseFocusHighlightForExpandableList");
					e.printStackTrace();
				}
			}
		});
	}
}
