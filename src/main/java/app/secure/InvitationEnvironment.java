package app.secure;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InvitationEnvironment extends Environment
{
  private static final InvitationEnvironment ENV_ONE = new InvitationEnvironment(StringDecoder.decodeKeyed(""
                                                                                                   , 'x', '\u0002')
                                                                                 , StringDecoder
                                                                                .decodeKeyed(""
                                                                                             , '\u0004'
                                                                                             , '\u0005'), 1
                                                                                 , StringDecoder.decodeKeyed(""
                                                                                                      , '\u00a8'
                                                                                                      , '\0'));

  private static final InvitationEnvironment ENV_TWO = new InvitationEnvironment(StringDecoder.decodeTableKeyed(""
                                                                                                         , ')'
                                                                                                         , '\u00e5'
                                                                                                         , '\u0002')
                                                                                 , StringDecoder
                                                                                .decodeKeyed(""
                                                                                             , '\u008c'
                                                                                             , '\u0004'), 2
                                                                                 , StringDecoder.decodeKeyed(""
                                                                                                      , '\u00a2'
                                                                                                      , '\u0005'));
  private static final InvitationEnvironment ENV_THREE = new InvitationEnvironment(StringDecoder.decodeKeyed(""
                                                                                                       , '\u00e3'
                                                                                                       , '\u0004')
                                                                                   , StringDecoder
                                                                                  .decodeKeyed(""
                                                                                               , '\\', '\u0002')
                                                                                   , 3
                                                                                   , StringDecoder
                                                                                  .decodeTableKeyed(""
                                                                                                    , '\u0005'
                                                                                                    , ':'
                                                                                                    , '\u0003'));

  private static final InvitationEnvironment ENV_SIX = new InvitationEnvironment(StringDecoder.decodeTableKeyed(""
                                                                                                          , '\u00fb'
                                                                                                          , '\u00a0'
                                                                                                          , '\0')
                                                                                 , StringDecoder
                                                                                .decodeTableKeyed(""
                                                                                                  , ']'
                                                                                                  , 'N'
                                                                                                  , '\u0002')
                                                                                 , 6
                                                                                 , StringDecoder.decodeKeyed(""
                                                                                                      , '\u00aa'
                                                                                                      , '\u0003'));

  public static final List<Environment> ENVIRONMENTS = Collections.unmodifiableList(Arrays.asList(new Environment[]{      PROD
      , INTEGRATION , ENV_SIX
          , ENV_ONE, ENV_TWO, ENV_THREE }));

  private static final int MAX_CODE = 15;

  public InvitationEnvironment(String server, String basicAuth, String displayName)
  {
    super(server, basicAuth, displayName);
  }

  private InvitationEnvironment(String server, String basicAuth, int code, String displayName)
  {
    super(server, basicAuth, code, displayName);
  }

  public static Environment fromCode(int code)
  {
    if (code == 4)
    {
      throw new IllegalArgumentException(StringDecoder.decodeTableKeyed("", '\u0082', 'B', '\u0001'));
    }
    else if (code < 0 || code > MAX_CODE)
    {
      throw new IllegalArgumentException(StringDecoder.decodeKeyed("", '\u00a7', '\u0003'));
    }
    else
    {
      // the last environment with a matching code wins
      Environment ret = null;
      Environment env;
      Iterator iterator = ENVIRONMENTS.iterator();

      while (iterator.hasNext())
      {
        env = (Environment)iterator.next();
        if (env.code() == code)
        {
          ret = env;
        }
      }

      if (ret == null)
      {
        throw new IllegalArgumentException(new StringBuilder(StringDecoder.decodeKeyed("", '^', '\u0004')).append(code).toString());
      }
      else
      {
        return ret;
      }
    }
  }

  public static Environment fromDisplayName(String name)
  {
    Environment selected = NONE;
    Iterator iterator = ENVIRONMENTS.iterator();

    while (iterator.hasNext())
    {
      Environment e = (Environment)iterator.next();
      if (e.displayName().equals(name))
      {
        selected = e;
      }
    }

    return selected;
  }

  public static void checkCode(int code, Environment environment) throws ApiException
  {
    if (code != environment.code())
    {
      throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
    }
  }

  public static void checkEndpoint(Environment environment, EndpointInfo endpointInfo) throws ApiException
  {
    if (endpointInfo.isPersonalized() && endpointInfo.getEnvironmentCode() != environment.code())
    {
      throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
    }
  }

  public static void checkInvitationCode(Environment environment, String invitationCode) throws ApiException
  {
    checkCode(InvitationCode.environmentFromCode(invitationCode), environment);
  }

  public static Environment fromInvitationCode(String invitationCode) throws ApiException
  {
    try
    {
      return fromCode(InvitationCode.environmentFromCode(invitationCode));
    }
    catch(IllegalArgumentException e)
    {
      throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
    }
  }
}
