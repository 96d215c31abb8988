/*
 * Worker thread that hands queued objects to loadImage one at a time, newest first. enqueue pushes
 * to the front, and above 20 entries it drops and returns the oldest. run waits on the queue while
 * it is empty or paused, and shutdown clears the queue and wakes the thread so it exits.
 */
package com.app.free.studio.libs;

public class ImageLoader extends Thread {
	private boolean stopped = false;
	private RingBuffer<Object> queue =  new RingBuffer<Object>();
	private int maxSize = 20;
	private boolean paused = false;
	private Object current = null;

	public ImageLoader(){
		super("ImageLoad");
	}
	public final void shutdown(){
		synchronized (queue) {
			stopped = true;
			queue.clear();
			queue.notify();
		}
	}

	/**
	 * A non-null return is an object that was dropped and will never be loaded.
	 */
	public final  Object enqueue(Object object) {
		Object removedObject = null;
		synchronized (queue) {
			queue.addFirst(object);
			if (maxSize > 0 && queue.getSize() > maxSize) {
				removedObject = queue.pollLast();
			}
			if (!paused) {
				queue.notify();
			}
		}
		return removedObject;
	}
	public final void setPaused(boolean paused) {
		if (this.paused != paused) {
			this.paused = paused;
			if (!this.paused) {
				synchronized (queue) {
					queue.notify();
				}
			}
		}
	}
	protected void loadImage(Object o){};
	public void run(){
		try {
			while(true && !stopped) {
				synchronized(queue) {
					current = queue.pollFirst();
					// An object polled while paused stays in current and is loaded after the wait
					// ends, unless shutdown came first.
					if (current == null || paused) {
						if (!stopped)
							queue.wait();
					}
				}
				if (stopped)
					break;
				if (current != null)
					loadImage(current);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
