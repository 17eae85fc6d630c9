package com.fenvario.icg.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvario.icg.sdk.common.Constants;
import com.fenvario.icg.sdk.model.AgentEntity;
import com.fenvario.icg.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地转发服务：在本机回环地址上监听HTTP和HTTPS端口，把收到的连接转发到代理服务器。
 * HTTP请求在地址后加上x_app_host、x_app_token、x_app_id，HTTPS连接原样转发到代理的SSL端口。
 * 监听的端口以广播（action为com.fenvario.icg.sdk）告知ICGProxyManager.RedirectReceiver。
 */
public class InHttpServerService extends Service {

	private ServerSocket httpServer;
	private ServerSocket sslServer;
	private ExecutorService pool;
	private AgentEntity agentEntity;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getSerializableExtra("agentEntity") != null) {
			agentEntity = (AgentEntity) intent.getSerializableExtra("agentEntity");
			close();
			try {
				pool = Executors.newCachedThreadPool();
				httpServer = open(intent.getIntExtra("server_port", Constants.SERVER_PORT));
				sslServer = open(intent.getIntExtra("ssl_server_port", Constants.SSL_SERVER_PORT));
				accept(httpServer, false);
				accept(sslServer, true);
				Intent ports = new Intent(Constants.KEY_INSERVER_ACTION);
				ports.setPackage(getPackageName());
				ports.putExtra(Constants.KEY_INSERVER_PORT, httpServer.getLocalPort());
				ports.putExtra(Constants.KEY_INSERVER_SSLPORT, sslServer.getLocalPort());
				sendBroadcast(ports);
			} catch (IOException e) {
				LogUtil.e("start local server failure: " + e.getMessage());
				close();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * 从指定端口起找一个空闲端口
	 */
	private ServerSocket open(int port) throws IOException {
		for (int p = port; p < port + 100; p++) {
			try {
				return new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
			}
		}
		return new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	private void close() {
		try {
			if (httpServer != null) {
				httpServer.close();
			}
			if (sslServer != null) {
				sslServer.close();
			}
		} catch (IOException e) {
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		httpServer = null;
		sslServer = null;
		pool = null;
	}

	private void accept(final ServerSocket server, final boolean ssl) {
		final ExecutorService workers = pool;
		workers.execute(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket client = server.accept();
						workers.execute(new Runnable() {
							@Override
							public void run() {
								forward(client, ssl);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private void forward(Socket client, boolean ssl) {
		Socket upstream = null;
		try {
			byte[] head = new byte[0];
			if (!ssl) {
				head = rewrite(readHead(client.getInputStream()));
			}
			upstream = new Socket(agentEntity.proxyIp, ssl ? agentEntity.proxySslPort : agentEntity.proxyPort);
			upstream.getOutputStream().write(head);
			final Socket from = client;
			final Socket to = upstream;
			pool.execute(new Runnable() {
				@Override
				public void run() {
					copy(from, to);
				}
			});
			copy(upstream, client);
		} catch (Exception e) {
			LogUtil.w("forward failure: " + e.getMessage());
			closeQuietly(client);
			closeQuietly(upstream);
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			if (head.size() >= 4 && head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				break;
			}
		}
		return head.toString("ISO-8859-1");
	}

	/**
	 * 请求行改为带授权参数的地址，连接在一次请求后关闭
	 */
	private byte[] rewrite(String head) throws IOException {
		String[] lines = head.split("\r\n");
		String[] requestLine = lines[0].split(" ");
		if (requestLine.length < 3) {
			throw new IOException("bad request: " + lines[0]);
		}
		String target = requestLine[1];
		String host = "";
		for (String line : lines) {
			if (line.toLowerCase().startsWith("host:")) {
				host = line.substring(5).trim();
			}
		}
		if (target.toLowerCase().startsWith("http://")) {
			int slash = target.indexOf('/', 7);
			host = slash < 0 ? target.substring(7) : target.substring(7, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		target = target + (target.contains("?") ? "&" : "?") + Constants.BK_HTTP_XHOST + "=" + host + "&"
				+ Constants.BK_HTTP_TOKEN + "=" + agentEntity.token + "&" + Constants.BK_HTTP_APPID + "=" + agentEntity.xAppId;
		StringBuilder out = new StringBuilder(requestLine[0] + " " + target + " " + requestLine[2] + "\r\n");
		for (int i = 1; i < lines.length; i++) {
			if (lines[i].length() > 0 && !lines[i].toLowerCase().startsWith("connection:")
					&& !lines[i].toLowerCase().startsWith("proxy-connection:")) {
				out.append(lines[i]).append("\r\n");
			}
		}
		out.append("Connection: close\r\n\r\n");
		return out.toString().getBytes("ISO-8859-1");
	}

	private static void copy(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			closeQuietly(from);
			closeQuietly(to);
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
		}
	}
}
