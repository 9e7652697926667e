// Stand-in for the host framework's service contract: the host creates, starts, stops and
// destroys each module service it loads, in that order.
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {

    void create(DataObject serviceConfig) throws Exception;

    void start() throws Exception;

    void stop() throws Exception;

    void destroy() throws Exception;
}
