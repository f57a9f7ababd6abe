/*
 * Adds nothing to MyContractResponse and keeps the same paged contract payload under its own type.
 */
package app.bellatro.cn.services.model.response;

public class MyContractCommunicateResponse extends MyContractResponse {
	
}
