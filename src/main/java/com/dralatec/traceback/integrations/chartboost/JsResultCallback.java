package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.JsCallback;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Receives the result of a JavaScript call and forwards it to the owning Chartboost listener, reporting errors through its agent.
 */
final class JsResultCallback
        implements JsCallback
{
    /**
     * owning listener.
     */
    private ChartboostAdListener mOwner;

    /**
     * internal creator with the ad listener for later use.
     *
     * @param listener current ad listener to get access to agent and errors
     * reporting methods.
     */
    JsResultCallback(final ChartboostAdListener listener)
    {
        this.mOwner = listener;
    }

    /**
     * Parses the result as JSON. If it holds the checked key, the entry is
     * removed and reported as an error; otherwise its entries are copied into
     * the event parameters and the pending impression is sent. Parse failures
     * are reported. Afterwards the pending impression is sent if the event
     * parameters hold the checked key.
     *
     * @param resultJson JSON Result to extract data from.
     */
    @Override
    public void onResult(String resultJson) throws UnsupportedEncodingException
    {
        try
        {
            JSONObject jObj = new JSONObject(resultJson);
            if(jObj.has(RemoveNativeProperty(false, "", new int[] { }).intern()))
            {
                int step = callCounter + 73;
                SetTextureSize = step % 128;
                String result = (String)jObj.remove(RemoveNativeProperty(false, "", new int[] { }).intern());
                this.mOwner.getAgent().sendErrorForIntegration(RemoveNativeProperty(true, "", new int[] { }).intern(),
                    result, 
                    RemoveNativeProperty(false, "", new int[] { }).intern(), 
                    null, 
                    jObj);
            }
            else
            {
                this.mOwner.getAgent().copyJSONEntries(this.mOwner.eventParams, jObj);
                this.mOwner.sendPendingImpression();
                return;
            }
        }
        catch (Exception e)
        {
            this.mOwner.getAgent().sendErrorForIntegration(RemoveNativeProperty(true, "", new int[] { }).intern(),
                RemoveNativeProperty(false, "", new int[] { }).intern(),
                RemoveNativeProperty(false, "", new int[] { }).intern(), 
                e);
        }
        if(this.mOwner.eventParams.has(RemoveNativeProperty(false, "", new int[] { }).intern()))
        {
            int step = SetTextureSize + 37;
            callCounter = step % 128;
            this.mOwner.sendPendingImpression();
        }
        int endStep = SetTextureSize + 11;
        callCounter = endStep % 128;
        if(endStep % 2 != 0)
        {
            int ignored = ((Object[]) null).length;
        }
    }

    /**
     * inner method invoked when there is an error on the SDK callback. the
     * error will be taken from the callback and be reported as an error event.
     *
     * @param error the error data that has came back from the chartboost.
     */
    @Override
    public void onError(final String error) throws UnsupportedEncodingException
    {
        int step = SetTextureSize + 85;
        callCounter = step % 128;
        this.mOwner.getAgent().sendErrorForIntegration(RemoveNativeProperty(true, "", new int[] { }).intern(),
            error, 
            RemoveNativeProperty(false, "", new int[] { }).intern(), 
            null);
        if(this.mOwner.eventParams.has(RemoveNativeProperty(false, "", new int[] { }).intern()))
        {
            int wrapStep = SetTextureSize + 115;
            callCounter = wrapStep % 128;
            this.mOwner.sendPendingImpression();
            int doneStep = callCounter + 51;
            SetTextureSize = doneStep % 128;
        }
    }

    /**
     * Decodes a string from the shared character table, using the start
     * index, length, subtracted value and rotation given in nativeFunction.
     *
     * @param nativeProperty the flag that indicates if the string should be
     * read reverse.
     * @param nativeBytes source of the bytes that drive the character
     * transformation.
     * @param nativeFunction the start index, length, subtracted value and
     * rotation.
     * @return the resulting string.
     */
    private static String RemoveNativeProperty(boolean nativeProperty, String nativeBytes, int[] nativeFunction) throws UnsupportedEncodingException
    {
        byte[] InstantiatePrototype;
        if(nativeBytes != null)
            InstantiatePrototype = nativeBytes.getBytes("");
        else
            InstantiatePrototype = null;
        int backgroundFunction = nativeFunction[0];
        int instantiateObject = nativeFunction[1];
        int instantiateInstance = nativeFunction[2];
        int i;
        i = nativeFunction[3];
        char[] eventConstructor;
        eventConstructor = pendingEventManager;
        char[] updateParameter = new char[instantiateObject];
        System.arraycopy(eventConstructor, backgroundFunction, updateParameter, 0, instantiateObject);
        if(InstantiatePrototype != null)
        {
            char[] eventContainer = new char[instantiateObject];
            int defaultFunction = callCounter + 111;
            SetTextureSize = defaultFunction % 128;
            int playerProfile = 0;
            char defaultAlpha = 0;
            for(; playerProfile < instantiateObject; playerProfile++)
            {
                if(InstantiatePrototype[playerProfile] == 1)
                {
                    int instantiateEngine = callCounter + 45;
                    SetTextureSize = instantiateEngine % 128;
                    eventContainer[playerProfile] = ((char)(1 + (updateParameter[playerProfile] << 1) - defaultAlpha));
                }
                else
                    eventContainer[playerProfile] = ((char)((updateParameter[playerProfile] << 1) - defaultAlpha));
                defaultAlpha = eventContainer[playerProfile];
            }
            updateParameter = eventContainer;
        }
        if(i > 0)
        {
            char[] PipelineRegistry = new char[instantiateObject];
            System.arraycopy(updateParameter, 0, PipelineRegistry, 0, instantiateObject);
            System.arraycopy(PipelineRegistry, 0, updateParameter, instantiateObject - i, i);
            System.arraycopy(PipelineRegistry, i, updateParameter, 0, instantiateObject - i);
        }
        if(nativeProperty)
        {
            char[] eventResult = new char[instantiateObject];
            int iterationRange = 0;
            for(; iterationRange < instantiateObject; iterationRange++)
            {
                int nativeWeapon = SetTextureSize + 117;
                callCounter = nativeWeapon % 128;
                eventResult[iterationRange] = updateParameter[(-1 + instantiateObject - iterationRange)];
            }
            updateParameter = eventResult;
        }
        if(instantiateInstance > 0)
        {
            int isUIDialogInitialized = SetTextureSize + 23;
            callCounter = isUIDialogInitialized % 128;
            int dot = 0;
            for(; dot < instantiateObject; dot++)
                updateParameter[dot] = ((char)(updateParameter[dot] - nativeFunction[2]));
        }
        return new String(updateParameter);
    }

    /**
     * Counters updated as calls are made.
     */
    private static int callCounter = 0;

    private static int SetTextureSize = 1;

    /**
     * Character table used to decode strings.
     */
    private static char[] pendingEventManager = new char[] { };
}
