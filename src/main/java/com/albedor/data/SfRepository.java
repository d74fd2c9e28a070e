package com.albedor.data;

import com.albedor.anotations.Repository;
import com.albedor.filter.Filter;
import com.albedor.filter.FilterStringMode;
import com.albedor.filter.Operator;
import com.albedor.filter.SfFilter;
import com.albedor.order.OrderBy;
import com.albedor.processor.ProcessorBuilder;
import com.albedor.processor.ProcessorDeleteBuilder;
import com.albedor.processor.ProcessorInsertBuilder;
import com.albedor.processor.ProcessorSelectBuilder;
import com.albedor.processor.ProcessorUpdateBuilder;
import com.albedor.processor.SfReflection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * Clase abstracta base para todos los repositorios del AlbeDor  
 *
 * @param <T>
 */
public abstract class SfRepository<T extends SfEntity> implements Serializable {

	private final boolean interno;

	private final String dsName;
	private final Class<? extends SfEntity> entity;

	public SfRepository() {
		Repository rep = this.getClass().getAnnotation(Repository.class);

		this.interno = false;
		this.entity = rep.entity();
		this.dsName = rep.datasource();
	}

	public SfRepository(Class<? extends SfEntity> e, String ds) {

		this.interno = true;
		this.entity = e;
		this.dsName = ds;
	}

	public String getDsName() {
		return dsName;
	}

	public Class<? extends SfEntity> getEntity() {
		return entity;
	}

	/**
	 * Guarda un objeto en la base de datos Si es un objeto nuevo, crea el registro, sino lo actualiza Nota: Actualiza el campo primary key del objeto
	 * cuando este es autoincremental
	 *
	 *
	 * @param e
	 * @throws DAOException
	 */
	public void save(T e) throws DAOException {

		ProcessorBuilder sfProcessor = (!interno) ? new ProcessorUpdateBuilder(this) : new ProcessorUpdateBuilder(entity, true);

		ManagementStatement mnst = new ManagementStatement<T>(this, null);

		Connection con = null;
		PreparedStatement pst = null;
		if (e.isNew()) {
			sfProcessor = new ProcessorInsertBuilder(this);

			String insertsql = sfProcessor.getSql();
			SfConfig.getInstance().println(SfConfig.LOG_SQL, insertsql);

			con = SfConnections.getInstance().getConnection(dsName);

			try {
				if (SfReflection.hasFieldsAutoIncremental(e.getClass())) {
					//se piden las claves generadas para los campos autoincrementales
					pst = con.prepareStatement(insertsql, PreparedStatement.RETURN_GENERATED_KEYS);
				} else {
					pst = con.prepareStatement(insertsql);
				}

				mnst.insert(pst, e);

			} catch (SQLException ex) {
				throw new DAOException(ex.getMessage());
			} finally {
				try {
					if (pst != null) {
						pst.close();
					}
				} catch (SQLException ex1) {
				}
				try {
					SfConnections.getInstance().closeConnection(con, dsName);
				} catch (SQLException ex1) {
				}
			}

		} else {
			String updatesql = sfProcessor.getSql();
			SfConfig.getInstance().println(SfConfig.LOG_SQL, updatesql);

			con = SfConnections.getInstance().getConnection(dsName);
			try {

				pst = con.prepareStatement(updatesql);
				mnst.update(pst, e);
			} catch (SQLException ex) {
				throw new DAOException(ex.getMessage());
			} finally {
				try {
					if (pst != null) {
						pst.close();
					}
				} catch (SQLException ex1) {
				}
				try {
					SfConnections.getInstance().closeConnection(con, dsName);
				} catch (SQLException ex1) {
				}
			}

		}
	}

	/**
	 *
	 * @param filter
	 * @param orderby
	 * @return
	 * @throws DAOException
	 */
	public List<T> load(SfFilter filter, OrderBy orderby) throws DAOException {
		return pagination(filter, orderby, null, null);
	}

	/**
	 *
	 * @param filter
	 * @param orderby
	 * @param globFilter
	 * @return
	 * @throws DAOException
	 */
	public List<T> load(SfFilter filter, OrderBy orderby, Map<Object, Object> globFilter) throws DAOException {
		return pagination(filter, orderby, null, globFilter);
	}

	/**
	 * Cargar un objeto de la base de datos filtrando por su primary key. Devuelve null si la entidad no tiene primary key o no se encuentra el registro
	 *
	 * @param id
	 * @return 
	 * @throws DAOException
	 */
	public T loadByPrimaryKey(Object id) throws DAOException {
		String pkName = SfReflection.getPrimaryKey(this.entity);
		if (pkName.isEmpty()) {
			return null;
		}

		String field = this.entity.getSimpleName() + "." + SfReflection.findColumn(this.entity, pkName).getName();
		field = field.toLowerCase();
		
		List<T> lista = this.load(
				(id instanceof String) ? new Filter(field, Operator.EQUALS, id, FilterStringMode.LITERAL)
						: new Filter(field, Operator.EQUALS, id), null);

		return (lista.isEmpty()) ? null : lista.get(0);

	}

	/**
	 *
	 * @param filter
	 * @param orderby
	 * @param pagination
	 * @param globFilter
	 * @return
	 * @throws DAOException
	 */
	public List<T> pagination(final SfFilter filter, final OrderBy orderby, final PaginationCommand pagination, Map<Object, Object> globFilter) throws DAOException {
		ProcessorBuilder sfProcessor = new ProcessorSelectBuilder(this, filter, orderby, pagination);
		
		String selectsql = sfProcessor.getSql();
		SfConfig.getInstance().println(SfConfig.LOG_SQL, selectsql);

		Connection con = null;
		Statement st = null;
		Statement st2 = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		List<T> result;
		try {
			con = SfConnections.getInstance().getConnection(dsName);

			st = con.createStatement();
			rs = st.executeQuery(selectsql);

			ManagementStatement mnst = new ManagementStatement<T>(this, globFilter);
			result = mnst.select(rs);

			//Se calcula el recordCount, solo cuando existe una paginación
			if (pagination != null) {
				//Se construye el sql, sin la paginación y el orderBy
				ProcessorSelectBuilder sfProcessor2 = new ProcessorSelectBuilder(this, filter, null, null);
				StringBuilder selectSql = new StringBuilder();
				selectSql.append("SELECT COUNT(*) ");
				selectSql.append(sfProcessor2.getSqlFrom());
				selectSql.append(" ");
				selectSql.append(sfProcessor2.getSqlWhere());

				st2 = con.createStatement();

				rs2 = st2.executeQuery(selectSql.toString());
				while (rs2.next()) {
					pagination.setRecordCount(rs2.getInt(1));
				}

			}

		} catch (SQLException ex) {
			throw new DAOException(ex.getMessage());
		} finally {

			try {
				if (rs2 != null) {
					rs2.close();
				}
			} catch (SQLException ex1) {
			}
			try {
				if (st2 != null) {
					st2.close();
				}
			} catch (SQLException ex1) {
			}

			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex1) {
			}
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException ex1) {
			}
			try {
				SfConnections.getInstance().closeConnection(con, dsName);
			} catch (SQLException ex1) {
			}
		}

		return result;
	}

	public Pagination buildPagination(SfFilter filter, OrderBy orderby, Map<Object, Object> globFilter) {

		PaginationCommand pagcmd = new PaginationCommand(this, filter, orderby, globFilter);
		return new Pagination(50, 0, pagcmd);
	}

	/**
	 * Elimina el Objeto usando el primaryKey como filtro de eliminación Atención: Se eliminara el registro de la tabla que corresponde al primaryKey del
	 * objeto
	 *
	 * @param e - Objeto a eliminar
	 * @throws DAOException
	 */
	public void delete(T e) throws DAOException {

		ProcessorBuilder sfProcessor = new ProcessorDeleteBuilder(this, null);
		String deletesql = sfProcessor.getSql();
		SfConfig.getInstance().println(SfConfig.LOG_SQL, deletesql);

		Connection con = null;
		PreparedStatement pst = null;

		try {
			con = SfConnections.getInstance().getConnection(dsName);
			pst = con.prepareStatement(deletesql);

			ManagementStatement mnst = new ManagementStatement<T>(this, null);
			mnst.delete(pst, e);

		} catch (SQLException | DAOException ex) {
			throw new DAOException(ex.getMessage());
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (SQLException e1) {

			}
			try {
				SfConnections.getInstance().closeConnection(con, dsName);
			} catch (SQLException e1) {
			}
		}

	}

	/**
	 * Elimina uno o varios registros que responden a un filtro
	 *
	 * @param filter - Nunca debe ser nulo
	 * @return true si se ha eliminado algún registro
	 * @throws DAOException
	 */
	public boolean delete(SfFilter filter) throws DAOException {
		if (filter == null) {
			throw new DAOException("delete(filter) Filter tiene valor nulo. No es posible borrar la tabla completa ");
		}
		ProcessorBuilder sfProcessor = new ProcessorDeleteBuilder(this, filter);
		String deletesql = sfProcessor.getSql();
		SfConfig.getInstance().println(SfConfig.LOG_SQL, deletesql);

		Connection con = null;
		Statement st = null;
		boolean exito = false;
		try {
			con = SfConnections.getInstance().getConnection(dsName);

			st = con.createStatement();

			SfConfig.getInstance().println(SfConfig.LOG_SQL, deletesql);
			exito = st.executeUpdate(deletesql) > 0;

		} catch (SQLException | DAOException ex) {
			throw new DAOException(ex.getMessage());
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (SQLException e) {

			}

			try {
				SfConnections.getInstance().closeConnection(con, dsName);
			} catch (SQLException e) {

			}
		}

		return exito;
	}

	/**
	 * Este método es YA no será utilizado
	 *
	 * @param sql
	 * @return
	 * @throws DAOException
	 * @deprecated the method is deprecated
	 */
	@Deprecated
	public ResultSet selectSql(String sql) throws DAOException {
		ResultSet rs = null;
		Connection con = null;
		try {
			con = SfConnections.getInstance().getConnection(dsName);
			Statement st = con.createStatement();
			rs = st.executeQuery(sql);

			return rs;

		} catch (SQLException ex) {
			close(rs);
			try {
				SfConnections.getInstance().closeConnection(con, dsName);
			} catch (SQLException ex1) {
			}
			throw new DAOException(ex.getMessage());
		}

	}

	/**
	 * Método que sirve para cerrar un ResultSet y sus objetos asociados (Statement, Conexion)
	 *
	 * @param rs ResulSet a cerrar
	 */
	public void close(ResultSet rs) {
		if (rs == null) {
			return;
		}

		Statement st = null;
		Connection con = null;
		try {
			st = rs.getStatement();
		} catch (SQLException ex) {
			SfConfig.getInstance().println(SfConfig.LOG_ALL, "ERROR " + ex.getMessage());
		}
		try {
			if (st != null) {
				con = st.getConnection();
			}
		} catch (SQLException ex) {
			SfConfig.getInstance().println(SfConfig.LOG_ALL, "ERROR " + ex.getMessage());
		}
		try {
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
		}
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
		}
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException e) {
		}
	}
}
