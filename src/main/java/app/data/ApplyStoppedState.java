package app.data;

/**
 * Posted every second while the timer is stopped, reapplying the stopped color and icon.
 */
class ApplyStoppedState implements Runnable {

	final ElapsedUpdateLoop loop;

	//Applies the color and icon to indicate the timer has stopped
	ApplyStoppedState(final ElapsedUpdateLoop loop) {
		this.loop = loop;
	}

	@Override
	public void run() {
		loop.elapsedTimeView.applyState(loop.activity, loop.imageView, loop.textView, false);
	}

}
