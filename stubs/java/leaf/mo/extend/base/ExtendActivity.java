// Stand-in for the leaf.mo base activity: layout, @ViewInject fields and listeners, start helpers, back key.
package leaf.mo.extend.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import leaf.mo.extend.view.annotation.ViewInject;

public abstract class ExtendActivity extends Activity {

	protected abstract int getLayoutID();

	protected abstract void setupViews();

	protected void initialized() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID());
		for (Class<?> c = getClass(); c != ExtendActivity.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				inject(f);
		setupViews();
		initialized();
	}

	// A field is set only when the view fits its type; the listeners are wired either way.
	private void inject(Field f) {
		ViewInject vi = f.getAnnotation(ViewInject.class);
		if (vi == null)
			return;
		View v = findViewById(vi.id());
		if (v == null)
			throw new IllegalStateException("no view for @ViewInject field " + f.getName());
		if (f.getType().isInstance(v)) {
			try {
				f.setAccessible(true);
				f.set(this, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		final Method click = method(vi.click(), View.class);
		if (click != null)
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					call(click, view);
				}
			});
		final Method item = method(vi.itemClick(), AdapterView.class, View.class, int.class, long.class);
		if (item != null && v instanceof AdapterView)
			((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					call(item, parent, view, position, id);
				}
			});
	}

	private Method method(String name, Class<?>... types) {
		if ("".equals(name))
			return null;
		try {
			// getMethod finds only public methods, so a handler that is not public, or that takes
			// other parameter types, leaves the view without that listener and raises no error.
			return getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private void call(Method m, Object... args) {
		try {
			m.invoke(this, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void defaultFinish() {
		finish();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		startActivity(new Intent(this, cls).putExtras(bundle));
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	protected boolean backKeyDown() {
		defaultFinish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return backKeyDown();
		return super.onKeyDown(keyCode, event);
	}
}
