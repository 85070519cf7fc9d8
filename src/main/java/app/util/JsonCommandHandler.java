/*
 * Contract for handling a JSON object by string key, plus an executor accessor.
 */
package app.util;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public interface JsonCommandHandler {
  Executor getExecutor();

  boolean handle(String key, JSONObject json);
}
