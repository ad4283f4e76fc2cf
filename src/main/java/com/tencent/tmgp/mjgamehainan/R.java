package com.tencent.tmgp.mjgamehainan;

final public class R {
	private R() {
	}
}
