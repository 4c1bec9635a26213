/*
 * Watches the network connection type that BackgroundVariables reports after each poll and tells
 * native code only when the type changes, passing back the long given at construction. start must
 * run after BlitzActivity.instance is set; repeated start or stop calls are ignored.
 */
package com.prilarex.core;

public class NetworkConnectivityBridge implements BackgroundVariables.PollCompleteListener
	{
	private long nativeArg = 0;
    private BackgroundVariables backgndVariables = null;
	/**
	 * Starts at 0, so a first poll that also reports 0 sends nothing, while a first poll reporting
	 * 1 sends 1.
	 */
	private int netConnType = 0;
		
	NetworkConnectivityBridge(long arg)
		{
		nativeArg = arg;
		}
		
    void start()
        {
        if (backgndVariables == null)
            {
            backgndVariables = BlitzActivity.instance.getBackgroundVariables();
            backgndVariables.registerPollCompleteListener(this);
            }
        }

    void stop()
        {
        if (backgndVariables != null)
            {
            backgndVariables.unregisterPollCompleteListener(this);
            backgndVariables = null;
            }
        }

	@Override
	public void onPollComplete()
		{
        int connType = backgndVariables.getNetworkConnectionType();
		if (netConnType != connType)
			{
			netConnType = connType;
			onNetworkConnectionTypeChanged(nativeArg, connType);
			}
		}

    public native static void onNetworkConnectionTypeChanged(long nativeArg, int connType);
	}
