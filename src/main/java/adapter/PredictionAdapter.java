package adapter;

/**
 * The type MessageItem's permission checks (canForwardItem, canSelect, canCopyItem) take for the
 * list item they judge; no member of it is used yet.
 */
public interface PredictionAdapter {
}
