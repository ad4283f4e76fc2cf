package cn.callevex.alipay;

public final class R
{
	private R()
	{
	
	}
}
