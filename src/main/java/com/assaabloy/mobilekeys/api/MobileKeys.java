package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SessionParameters;

import java.util.List;

/** The keys held on the phone, what the endpoint server set up, and the sessions that readers open with them. */
public interface MobileKeys {

    /** The parameters of the administrative session in which the keys are listed. */
    SessionParameters ADMIN_SESSION_PARAMS = SessionParameters.ADMIN;

    List<MobileKey> listMobileKeys() throws MobileKeysException;

    EndpointInfo getEndpointInfo() throws MobileKeysException;

    /** Sets the phone up with the endpoint server named by the invitation code. */
    void endpointSetup(MobileKeysCallback callback, String invitationCode);

    /** Brings the phone in step with the endpoint server: pending requests, properties and server commands. */
    void endpointUpdate(MobileKeysCallback callback, List<ApplicationProperty> applicationProperties);

    ReaderSession openReaderSession() throws MobileKeysException;

    void scheduleReadback();

    void addListener(MobileKeysListener listener);

    void removeListener(MobileKeysListener listener);
}
