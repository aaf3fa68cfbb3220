interface CodeSink {
	void isSpecial(int code);

	void decode(int code);

	void apply(int code);

	void reset();

	void release();
}
