/*
 * Session-scoped error record holding a status code, a message and optional extra strings. A
 * session holds one instance that is reused, and clear returns it to status 0 with no message or
 * options.
 */
package com.fenralia.webpf.dto;

import java.io.Serializable;
import java.util.Arrays;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance=InstanceType.SESSION)
public class ErrorInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public int status;
	public String message;
	public String[] options;
	
	public ErrorInfoDto() {
	}
	
	public ErrorInfoDto(int status, String message) {
		// Leaves options null; toString then prints options=null, because Arrays.toString(null)
		// returns "null".
		this(status, message, null);
	}
	
	public ErrorInfoDto(int status, String message, String[] options) {
		this.status = status;
		this.message = message;
		this.options = options;
	}
	
	public void clear() {
		this.status = 0;
		this.message = null;
		this.options = null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ErrorInfoDto [status=").append(status).append(", message=")
				.append(message).append(", options=").append(Arrays.toString(options)).append("]");
		return builder.toString();
	}

}
