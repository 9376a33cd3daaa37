/*
 * Lets long-running file work poll for cancellation and report counts, sizes and progress back to
 * its task.
 */
package jp.ne.obnonia.tools;

/**
 * 時間のかかる処理にキャンセル確認と進行通知を渡すためのインターフェース。
 */
public interface IfsAsyncTask {
	/** キャンセルされていればtrueを返す。 */
	boolean isCancelled();

	void onCancel(boolean mayInterruptIfRunning);

	void setDataCnt(long readCnt);

	void setFileSize(long value);

	void notifyProgress(int max, int value);
}
