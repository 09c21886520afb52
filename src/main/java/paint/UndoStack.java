/*
 * Keeps undo actions keyed by change id in push order and runs the newest one on undo, after
 * removing it. Any change to the stack notifies the listener on the UI thread.
 */
package paint;

import ir.jallavan.messenger.AndroidUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UndoStack {
	/**
	 * Maps each id to its action; order holds the same ids from oldest to newest.
	 */
	private Map<UUID, Runnable> actionsById = new HashMap<>();
	private List<UUID> order = new ArrayList<>();
	private UndoListener listener;


	private void notifyListener() {
		AndroidUtilities.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the posted runnable runs, so a listener set after a
				// push still receives that push's notification.
				if (listener != null) {
					listener.onUndoChanged();
				}
			}
		});

	}

	public interface UndoListener {
		void onUndoChanged();
	}

	public boolean canUndo() {
		return !order.isEmpty();
	}

	public void push(UUID changeId, Runnable undoAction) {
		actionsById.put(changeId, undoAction);
		order.add(changeId);
		notifyListener();
	}

	public void setListener(UndoListener changeListener) {
		this.listener = changeListener;
	}

	public void undo() {
		if (order.size() == 0) {
			return;
		}

		int undoIndex = order.size() - 1;
		UUID changeID = order.get(undoIndex);
		Runnable undoAction = actionsById.get(changeID);
		// The entry is removed before the action runs, so a change the action pushes stays on the
		// stack.
		actionsById.remove(changeID);
		order.remove(undoIndex);

		undoAction.run();
		notifyListener();
	}

	public void remove(UUID id) {
		actionsById.remove(id);
		// Removes by UUID object, not by index, because the argument is an id rather than an int.
		order.remove(id);
		notifyListener();
	}
}
