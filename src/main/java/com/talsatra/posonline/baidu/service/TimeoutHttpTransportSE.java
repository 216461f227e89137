/*
 * Sends ksoap2 SOAP calls over HTTP, giving each connection a timeout that defaults to twenty
 * seconds unless the constructor sets one.
 */
package com.talsatra.posonline.baidu.service;

import java.io.IOException;

import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;

public class TimeoutHttpTransportSE extends HttpTransportSE
{
	/**
	 * The value is in milliseconds.
	 */
	private int mTimeout = 20 * 1000;
	
	public TimeoutHttpTransportSE(String url)
	{
		super(url);
	}
	
	public TimeoutHttpTransportSE(String url, int timeout)
	{
		super(url);
		this.mTimeout = timeout;
	}

	@Override
	protected ServiceConnection getServiceConnection() throws IOException
	{    
		// Passes the timeout into every connection this transport opens.
		return new ServiceConnectionSE(this.url, this.mTimeout);
	}

}
