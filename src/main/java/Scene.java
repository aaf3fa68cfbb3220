/**
 * Receives key press, release and repeat codes, plus update and paint calls.
 */
interface Scene {
	void keyPressed(int code);

	void keyReleased(int code);

	void keyRepeated(int code);

	void update();

	void paint();
}
